import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;

public class WndSubTitle extends JFrame
{
        public TextArea tf1;
        /**
         * Index of the element being edited; it stays -1 until a caller sets it before showing the
         * window.
         */
        public int e_idx=-1;
        PedigreePanel parent;
        public WndSubTitle (PedigreePanel p){
                        super ("Set SubText");
                        parent = p;
                        this.setSize(550, 220);
                        Box panel = new Box(BoxLayout.Y_AXIS);
                        panel.setLocation(0,0);
                        panel.setSize(250, 220);
                        tf1 = new TextArea(5,50);
                        tf1.setLocation(50,0);
                        tf1.setSize (200, 200);
                        panel.add(tf1);
                    JButton btn1 = new JButton("Okay");
                    btn1.setPreferredSize(new Dimension(300,20));
                    btn1.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                                // The text goes to the parent on Okay only; the window is hidden,
                                // not disposed, so the same instance can be reused for the next
                                // element.
                                parent.SetElementText (e_idx, tf1.getText());
                                WndSubTitle.this.setVisible(false);
                        }
                    });
                    panel.setBorder(BorderFactory.createTitledBorder("Sub-Text"));
                    panel.add(btn1);
                    this.add(panel);
        }
}
