/*
 * Frame with a text area and an Okay button for editing the text of one element of a
 * PedigreePanel. The caller sets e_idx; Okay passes the text area's contents with that index to
 * the panel's SetElementText and hides the frame, which keeps it for reuse.
 */
import java.awt.Dimension;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;

public class WndSubTitle extends JFrame {

	/**
	 * Static like selection, so all instances share one text area and one recorded selection
	 * start; each new instance replaces the text area.
	 */
	public static TextArea tf1;
	/**
	 * -1 until the caller assigns the index of the element being edited.
	 */
	public int e_idx = -1;

	PedigreePanel parent = null;

	public static int selection = 0;

	public WndSubTitle(PedigreePanel p) {
		super("Set SubText");
		parent = p;

		this.setSize(550, 220);

		Box panel = new Box(BoxLayout.Y_AXIS);
		panel.setLocation(0, 0);
		panel.setSize(250, 220);

		 tf1= new TextArea( 5, 50 );
		 tf1.setLocation(50,0);
		 tf1.setSize(200, 200);
		 
		 tf1.addKeyListener( new KeyListener() {
				public void keyTyped(KeyEvent e) {
				}
				
				public void keyReleased(KeyEvent e) {
					System.out.println(tf1);
					System.out.println(selection);
					// When the selection start has moved since the last recorded value, reapplies
					// the current selection bounds and records the new start.
					if( tf1.getSelectionStart() != selection ) {
						tf1.setSelectionStart(tf1.getSelectionStart());
						tf1.setSelectionEnd(tf1.getSelectionEnd());
						selection = tf1.getSelectionStart();
						
					}
				}
				
				public void keyPressed(KeyEvent e) {
				}

			});
		 
		panel.add(tf1);

		JButton btn1 = new JButton("Okay");
		btn1.setPreferredSize(new Dimension(300, 20));
		btn1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				parent.SetElementText(e_idx, tf1.getText());
				setVisible(false);
			}
		});

		panel.setBorder(BorderFactory.createTitledBorder("Sub-Text"));
		panel.add(btn1);

		add(panel);
	}
}
