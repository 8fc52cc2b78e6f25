/*
 * Applet that builds a strip of spinners, radio buttons and check boxes above a PedigreePanel and
 * passes the chosen family settings to it. init reads the applet parameters, builds the strip
 * through InitUpperMenu, then sizes and places the panel below it and sends the first settings
 * through ApplyCustomSet. The apply button sends the settings again whenever it is pressed. The
 * static save check box gates the export methods, which return "NoChecked" until it is ticked.
 * SetXmlData decodes hex-encoded text with ToAscii before handing it to the panel.
 */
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

public class PedigreeChart extends Applet {
	private static final long serialVersionUID = 1L;

	/**
	 * Any nonzero value makes TRACE print to standard output.
	 */
	int bDebug = 1;

	public void TRACE(String msg) {
		if (bDebug != 0) {
			System.out.println(msg);
		}
	}

	/**
	 * Static, so it is shared by every instance and can be reached from saveImageCheck; only
	 * InitUpperMenu assigns it, so that must run before saveImageCheck or the export methods use
	 * it.
	 */
	public static JCheckBox savedCheck;

	public static void saveImageCheck() {
		savedCheck.setSelected(true);
	}

	int width = 600;
	int height = 800;
	
	/**
	 * Vertical space reserved for the header; init places the body panel this many pixels down and
	 * shortens it by the same amount.
	 */
	final int nHeadHeight = 50;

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

	void InitUpperMenu(int brother, int sister, int son, int daughter, boolean bMarried, boolean bSex) {
		pnHead = new JPanel();
		pnHead.setSize(510, nHeadHeight);
		pnHead.setLocation(0, 0);

		pnHead.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Each spinner accepts 0 to 10 in steps of 1; an initial count outside that range makes
		// the SpinnerNumberModel constructor throw IllegalArgumentException, so out-of-range
		// applet parameters make init fail.
		SpinnerModel bModel = new SpinnerNumberModel(brother, 0, 10, 1);
		SpinnerModel sModel = new SpinnerNumberModel(sister, 0, 10, 1);
		SpinnerModel snModel = new SpinnerNumberModel(son, 0, 10, 1);
		SpinnerModel dModel = new SpinnerNumberModel(daughter, 0, 10, 1);

		bSpin = new JSpinner(bModel);
		sSpin = new JSpinner(sModel);
		snSpin = new JSpinner(snModel);
		dSpin = new JSpinner(dModel);

		c.gridx = 0;
		c.gridy = 0;
		c.ipadx = 5;

		// gender and marriage state controls
		Box bx1 = new Box(BoxLayout.X_AXIS);
		mRadio = new JRadioButton("남");
		mRadio.setBackground(new Color(0xffffff));
		bx1.add(mRadio);
		fRadio = new JRadioButton("여");
		fRadio.setBackground(new Color(0xffffff));
		bx1.add(fRadio);
		bgSex = new ButtonGroup();
		bgSex.add(mRadio);
		bgSex.add(fRadio);

		married = new JCheckBox("결혼");
		married.setBackground(new Color(0xffffff));
		bx1.add(married);

		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		bx1.setBorder(BorderFactory.createTitledBorder("본인"));
		pnHead.add(bx1, c);

		// add child and brother controller
		Box bx2 = new Box(BoxLayout.X_AXIS);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 0;
		bx2.add(bSpin);
		bx2.setBorder(BorderFactory.createTitledBorder("형제"));
		pnHead.add(bx2, c);

		Box bx3 = new Box(BoxLayout.X_AXIS);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.gridy = 0;
		bx3.add(sSpin);
		bx3.setBorder(BorderFactory.createTitledBorder("자매"));
		pnHead.add(bx3, c);

		Box bx4 = new Box(BoxLayout.X_AXIS);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 3;
		c.gridy = 0;
		bx4.add(snSpin);
		bx4.setBorder(BorderFactory.createTitledBorder("아들"));
		pnHead.add(bx4, c);

		Box bx5 = new Box(BoxLayout.X_AXIS);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 4;
		c.gridy = 0;
		bx5.add(dSpin);
		bx5.setBorder(BorderFactory.createTitledBorder("딸"));
		pnHead.add(bx5, c);

		Box bx7 = new Box(BoxLayout.X_AXIS);
		savedCheck = new JCheckBox("저장함");
		savedCheck.setBackground(new Color(0xffffff));
		bx7.add(savedCheck);
		c.fill = GridBagConstraints.HORIZONTAL;
		// Column 6 puts the save box to the right of the apply button in column 5, even though the
		// save box is added first.
		c.gridx = 6;
		c.gridy = 0;
		bx7.setBorder(BorderFactory.createTitledBorder("저장"));
		pnHead.add(bx7, c);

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
		pnHead.add(bx6, c);

		pnHead.setBackground(new Color(0xffffff));
		pnHead.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		add(pnHead);

		// true selects the first radio button; the ButtonGroup keeps only one of the two selected.
		if (bSex) {
			mRadio.setSelected(true);
		} else {
			fRadio.setSelected(true);
		}

		married.setSelected(bMarried);
	}

	private final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * Turns each char into two uppercase hex digits of its low 8 bits, so "A" (0x41) becomes "41";
	 * chars above 0xFF lose their high bits in the byte cast.
	 */
	String ToHexString(String x) {
		int len = x.length();
		String ret = "";

		for (int i = 0; i < len; i++) {
			byte t = (byte) x.charAt(i);
			ret += HEX_CHARS[(t & 0xf0) >>> 4];
			ret += HEX_CHARS[t & 0x0f];
		}
		return ret;
	}

	/**
	 * Reverses ToHexString for even-length strings of digits and uppercase A to F; for example,
	 * "41" gives a high nibble of 4, shifted to 0x40, then ORed with the low nibble 1 to give
	 * 0x41, which is "A". Input shorter than two chars returns an empty string.
	 */
	public String ToAscii(String x) {
		int len = x.length();
		if (len < 2) {
			return "";
		}

		byte[] byteArray = new byte[len / 2];
		byte ch;

		for (int i = 0; i < len; i += 2) {
			ch = (byte) x.charAt(i);
			// first nibble
			if (ch >= 'A' && ch <= 'F') {
				byteArray[i / 2] = (byte) (ch - 'A');
				byteArray[i / 2] += 10;
			} else {
				byteArray[i / 2] = (byte) (ch - '0');
			}

			// Moves the first nibble into the high half so the second nibble can be ORed into the
			// low half.
			byteArray[i / 2] <<= 4;

			// second nibble
			ch = (byte) x.charAt(i + 1);
			if (ch >= 'A' && ch <= 'F') {
				byteArray[i / 2] |= (ch - 'A');
				// Adding 10 after the OR stays in the low nibble because that half was zero and
				// 'A' to 'F' give 0 to 5, so the result is 10 to 15.
				byteArray[i / 2] += 10;
			} else {
				byteArray[i / 2] |= (ch - '0');
			}
		}
		// The bytes are turned into text with the platform default charset.
		return new String(byteArray);
	}

	public void ApplyCustomSet() {
		// Sex is 0 for the first radio button and 1 for the second, and married is 0 or 1; for
		// example, second button, married, 2 brothers and nothing else traces "1:1:2:0:0:0:".
		int sex = 0;
		if (fRadio.isSelected()) {
			sex = 1;
		}
		int bSpouse = 0;
		if (married.isSelected()) {
			bSpouse = 1;
		}

		// The spinners use SpinnerNumberModel with int arguments, so their values are Integers and
		// the casts hold.
		int brother = (Integer) bSpin.getValue();
		int sister = (Integer) sSpin.getValue();
		int son = (Integer) snSpin.getValue();
		int daughter = (Integer) dSpin.getValue();
		TRACE(sex + ":" + bSpouse + ":" + brother + ":" + sister + ":" + son
				+ ":" + daughter + ":");

		pnBody.ApplyCustomSet(sex, bSpouse, brother, sister, son, daughter);
	}

	public String getImageData() {
		if (savedCheck.isSelected()) {
			return pnBody.getImageData();
		}
		// Sentinel value returned while the save box is unticked.
		return "NoChecked";
	}
	
	public void SetXmlData( String xmlRecords )
	{
		// Ticks the save box so that later exports return data instead of the sentinel.
		savedCheck.setSelected(true);
		pnBody.SetXmlData( ToAscii(xmlRecords) );
	}

	public Boolean GetBooleanParam(String paramName, Boolean defaultValue) {
		String ret = getParameter(paramName);
		try {
			if( ret == null || ret.isEmpty() )
				return defaultValue;
			
			// parseBoolean returns true only for "true" in any letter case; any other nonempty
			// text gives false.
			return Boolean.parseBoolean(ret);
		}
		catch(Exception e) {
		}
		return defaultValue;
	}
	
	public int GetIntParam(String paramName, int defaultValue) {
		String ret = getParameter(paramName);
		try {
			if( ret == null || ret.isEmpty() )
				return defaultValue;
			
			// Non-numeric text such as "abc" throws NumberFormatException, which is caught below
			// so the default is returned after a trace.
			return Integer.parseInt(ret);
		}
		catch(Exception e) {
			TRACE("ERROR " + paramName);
		}
		return defaultValue;
	}

	public void init() {
		width = GetIntParam("WIDTH", 600);
		height = GetIntParam("HEIGHT", 600);
		
		int dB = GetIntParam("BROTHER", 0);
		int dSs = GetIntParam("SISTER", 0);
		int dSn = GetIntParam("SON", 0);
		int dD = GetIntParam("DAUGHTER", 0);
		boolean bMar = GetBooleanParam("MARRIED", false);
		boolean bSex = GetBooleanParam("MALE", true);

		// A null layout keeps the absolute sizes and positions set for the header and the body.
		setLayout(null);
		setSize(width, height );

		InitUpperMenu(dB, dSs, dSn, dD, bMar, bSex );

		// With the default height of 600, the body is 550 pixels tall and starts at y = 50.
		pnBody = new PedigreePanel(width, height - nHeadHeight);

		pnBody.width = width;
		pnBody.height = height - nHeadHeight;
		pnBody.setSize(width, height - nHeadHeight);
		pnBody.setLocation(0, nHeadHeight);
		pnBody.setBackground(new Color(0xffffff));
		add(pnBody);

		// Must come after both the header controls and pnBody exist, because it reads the former
		// and calls the latter.
		ApplyCustomSet(); // First Try.
		pnBody.init();
		
		// Cleared last so that the initial load does not count as saved.
		savedCheck.setSelected(false);
	}

	public String GetXmlStringData() {
		if (savedCheck.isSelected()) {
			return pnBody.GetXmlStringData();
		}
		return "NoChecked";
	}

	public String GetImageString() {
		return "";
	}
}
