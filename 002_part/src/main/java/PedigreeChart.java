import java.applet.Applet;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EtchedBorder;

public class PedigreeChart extends Applet{
	/**
	 * The applet is laid out by hand: a header strip of nHeadHeight pixels on top and the pedigree
	 * panel filling the rest below it.
	 */
	private static final long serialVersionUID = 1L;
	int bDebug = 1;
	public void TRACE(String msg){
		if(bDebug!=0)System.out.println(msg);
	}
	public static JCheckBox savedCheck;
	/**
	 * Static so other classes can flag the chart as saved without a reference to the applet; valid
	 * only after InitUpperMenu has run.
	 */
	public static void saveImageCheck(){
		savedCheck.setSelected(true);
	}
    JPanel pnHead;
    PedigreePanel pnBody;
    
    JSpinner bSpin;
    JSpinner sSpin;
    JSpinner snSpin;
    JSpinner dSpin;
    JRadioButton mRadio;
    JRadioButton fRadio;
    ButtonGroup bgSex;
    JCheckBox married;
    
	int width = 600;
	int height = 800;
	final int nHeadHeight = 50;
	void InitUpperMenu(){
		pnHead = new JPanel();
		pnHead.setSize(510, 50);
		pnHead.setLocation(0, 0);
		pnHead.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		
		
		SpinnerModel bModel = new SpinnerNumberModel(0,0,10,1);
		SpinnerModel sModel = new SpinnerNumberModel(0,0,10,1);
		SpinnerModel snModel = new SpinnerNumberModel(1,0,10,1);
		SpinnerModel dModel = new SpinnerNumberModel(1,0,10,1);
		bSpin = new JSpinner(bModel);
		sSpin = new JSpinner(sModel);
		snSpin = new JSpinner(snModel);
		dSpin = new JSpinner(dModel);
		
	    c.gridx = 0;
	    c.gridy = 0;
	    c.ipadx = 5;
	    Box bx1 = new Box(BoxLayout.X_AXIS);
	    	mRadio = new JRadioButton("남");
	    	mRadio.setBackground(new Color(255,255,255));
	    bx1.add(mRadio);
	    	fRadio = new JRadioButton("여");
	    	fRadio.setBackground(new Color(255,255,255));
	    bx1.add(fRadio);
	    bgSex = new ButtonGroup();
	    bgSex.add(mRadio);
	    bgSex.add(fRadio);
	    	married = new JCheckBox("결혼");
	    	married.setBackground(new Color(255,255,255));
	    bx1.add(married);
        c.fill = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        bx1.setBorder(BorderFactory.createTitledBorder("본인"));
        pnHead.add(bx1,c);

        Box bx2 = new Box(BoxLayout.X_AXIS);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 0;
        bx2.add(bSpin);
        bx2.setBorder(BorderFactory.createTitledBorder("형제"));
        pnHead.add(bx2,c);

        Box bx3 = new Box(BoxLayout.X_AXIS);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 2;
        c.gridy = 0;
        bx3.add(sSpin);
        bx3.setBorder(BorderFactory.createTitledBorder("자매"));
        pnHead.add(bx3,c);
        
        Box bx4 = new Box(BoxLayout.X_AXIS);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 3;
        c.gridy = 0;
        bx4.add(snSpin);
        bx4.setBorder(BorderFactory.createTitledBorder("아들"));
        pnHead.add(bx4,c);

        Box bx5 = new Box(BoxLayout.X_AXIS);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 4;
        c.gridy = 0;
        bx5.add(dSpin);
        bx5.setBorder(BorderFactory.createTitledBorder("딸"));
        pnHead.add(bx5,c);

        Box bx7 = new Box(BoxLayout.X_AXIS);
        savedCheck = new JCheckBox("저장함");
        		savedCheck.setBackground(new Color(255,255,255));
        bx7.add(savedCheck);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 6;
        c.gridy = 0;
        bx7.setBorder(BorderFactory.createTitledBorder("저장"));
        pnHead.add(bx7,c);

        Box bx6 = new Box(BoxLayout.X_AXIS);
        JButton applyBtn = new JButton("적용");
        applyBtn.addActionListener(new ActionListener() {
		      public void actionPerformed(ActionEvent e) {
		    	  ApplyCustomSet();
		      }
		    });

        bx6.add(applyBtn);
        c.gridx = 5;
        c.gridy = 0;
        pnHead.add(bx6,c);
        
        pnHead.setBackground(new Color(255,255,255));
        pnHead.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		add(pnHead);
	}
	
	
	private final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();
	// Encodes each character's low byte as two uppercase hex digits.
	String ToHexString(String x){
    	int len = x.length();
    	String ret = "";
    	for(int i=0; i < len;i++){
    			// Only the low byte of each char is kept, so characters above 0xFF lose their high
    			// bits; 'A' (0x41) becomes "41".
    			byte t = (byte)x.charAt(i);
    			ret += HEX_CHARS[(t&0xf0) >>> 4];
    			ret += HEX_CHARS[t&0xf];
    	}
		return ret;
	}	
	// Decodes an uppercase hex string back into a string of bytes.
	public String ToAscii(String x){
    	int len = x.length();
    	// Input is read in pairs; an odd length would read past the end on the last pair.
    	if(len < 2)return "";
    	byte byteArray[] = new byte[len/2];
    	
    	for(int i=0; i < len;i+=2){
			byte ch = (byte)x.charAt(i);
			// Only uppercase A-F count as letters; any other character is treated as a decimal
			// digit.
			if(ch >= (byte)'A'  && ch<=(byte)'F'){
				byteArray[i/2] = (byte)(ch-'A');
      		    byteArray[i/2] += 10;
			}else {
				byteArray[i/2] = (byte)(ch-'0');
			}
			
    	    // The first digit of each pair becomes the high nibble, so "4A" gives 0x40 | 0x00 + 10
    	    // = 0x4A.
    	    byteArray[i/2] <<= 4;//upper
			ch = (byte)x.charAt(i+1);
			if(ch >= (byte)'A'  && ch<=(byte)'F'){
			      byteArray[i/2] |= (byte)(ch-'A');
        		  byteArray[i/2] += 10;
			}else {
			      byteArray[i/2] |= (byte)(ch-'0');
			}
    	}
		return new String(byteArray);
	}
	/**
	 * Female maps sex to 1 and married maps the spouse flag to 1; spinner counts are in 0..10 and
	 * passed through unchanged.
	 */
	public void ApplyCustomSet(){
		int sex = 0;
		if(fRadio.isSelected())sex=1;
		int bSpouse = 0;
		if(married.isSelected())bSpouse=1;
		int brother = (Integer)(bSpin.getValue());
		int sister = (Integer)(sSpin.getValue());
		int son = (Integer)(snSpin.getValue());
		int daughter = (Integer)(dSpin.getValue());
		TRACE(sex + ":" + bSpouse + ":" + brother + ":" 
				+ sister + ":" + son + ":" + daughter + ":");
		pnBody.ApplyCustomSet(sex, bSpouse, brother, sister, son, daughter);
		
	}
	/**
	 * Returns the literal "NoChecked" instead of chart data whenever the save box is off, so
	 * callers must test for that string.
	 */
	public String getImageData(){
		if(savedCheck.isSelected()){
			return pnBody.getImageData();
		}
		return "NoChecked";
	}
	public void SetXmlData(String xmlRecords){
		// Loaded data marks the chart as saved so later reads through GetXmlStringData or
		// getImageData return it.
		savedCheck.setSelected(true);
		pnBody.SetXmlData(ToAscii(xmlRecords));
	}
	public void init(){
		// WIDTH and HEIGHT applet parameters are required; a missing or non-numeric value makes
		// parseInt throw and init stops before any panel is added.
		width = Integer.parseInt(getParameter("WIDTH"));
		height = Integer.parseInt(getParameter("HEIGHT"));
		setLayout(null);
		setSize(width, height);
		
		InitUpperMenu();
		// The body height is the applet height minus the header, so an 800-pixel applet gives a
		// 750-pixel panel placed at y=50.
		pnBody = new PedigreePanel(width, height-nHeadHeight);
		pnBody.width = width;
		pnBody.height = height-nHeadHeight;
		pnBody.setSize(width, height-nHeadHeight);
		pnBody.setLocation(0, nHeadHeight);
		pnBody.setBackground(new Color(255,255,255));
		add(pnBody);
		// A male, married default is applied once so the panel starts with a chart; the save box
		// is cleared afterward because this default is not user data.
		mRadio.setSelected(true);
		married.setSelected(true);
		this.ApplyCustomSet();
		pnBody.init();
		savedCheck.setSelected(false); 
	}
	public String GetXmlStringData(){
		if(savedCheck.isSelected()){
			return pnBody.GetXmlStringData();
		}
		return "NoChecked";
	}
	public String GetImageString(){
		String ImgString = "";
		return ImgString;
	}
}
