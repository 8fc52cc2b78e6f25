/*
 * Implements an interactive Swing pedigree editor. Individuals and text notes live in parallel e_
 * lists indexed by element number, and the relations between them (parent-child, partner, sibling)
 * live in parallel r_ lists that refer to those numbers. Mouse, key and popup-menu handlers update
 * the selection state (nSel, selectArray) and call mutation methods, which edit the lists and call
 * repaint. Every paint redraws the whole chart into an offscreen image in a fixed layer order and
 * then copies it to the screen. Data moves in and out as XML, and the chart can be exported as a
 * hex-encoded JPEG. init must run after construction and before any painting, because it creates
 * the buffer, the strokes and the menus.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * One panel holds the model, the rendering and the input handling, so every handler reads and
 * writes the same index-based lists and selection fields directly.
 */
public class PedigreePanel extends JPanel implements
		MouseListener,
		MouseMotionListener,
		ActionListener,
		KeyListener {

	private static final long serialVersionUID = 1L;

	ArrayList<Integer> 	g_idx   = new ArrayList<Integer>();	
	
	/**
	 * Element store: the same index in every e_ list describes one element, and relations point at
	 * elements by that index, so every add or remove must touch all six lists together. e_sex is
	 * 0, 1 or 2 for the individual shapes and 100 for a text note.
	 */
	ArrayList<Integer> 	e_sex   = new ArrayList<Integer>();		// element
	ArrayList<Integer> 	e_group = new ArrayList<Integer>();
	ArrayList<Integer> 	e_depth = new ArrayList<Integer>();
	/**
	 * e_status is a bitmask of the element con_ flags; e_x1 and e_y1 are the top-left corner of
	 * the element box in panel pixels.
	 */
	ArrayList<Integer> 	e_status= new ArrayList<Integer>();
	ArrayList<Integer> 	e_x1    = new ArrayList<Integer>();
	ArrayList<Integer> 	e_y1    = new ArrayList<Integer>();
	/**
	 * Text shown under the element or as a note; it is split on newline characters when drawn.
	 */
	ArrayList<String> 	e_text  = new ArrayList<String>();
	/**
	 * Relation store, parallel like the element lists. Type 0 has the parent in r_src and the
	 * child in r_tar1, type 1 links two partners, and type 2 links a sibling in r_src to the next
	 * sibling in r_tar1, forming a chain.
	 */
	ArrayList<Integer> 	r_type  = new ArrayList<Integer>(); // relation
	ArrayList<Integer> 	r_src   = new ArrayList<Integer>();
	ArrayList<Integer> 	r_tar1  = new ArrayList<Integer>();
	/**
	 * r_src2 is saved, loaded and shifted with the element indices but is not read when drawing.
	 */
	ArrayList<Integer> 	r_src2  = new ArrayList<Integer>();
	/**
	 * Bitmask of con_incest, con_divorce, con_twin1 and con_twin2 for the relation at the same
	 * index.
	 */
	ArrayList<Integer> 	r_status= new ArrayList<Integer>();
	
	/**
	 * Clickable add-relative buttons placed around the single selected element by
	 * setSelectionInfo; b_type decides both the glyph and what ProcessButtonEvent adds.
	 */
	ArrayList<Integer> 	b_type  = new ArrayList<Integer>(); // Button
	ArrayList<Integer> 	b_status= new ArrayList<Integer>();
	ArrayList<Integer> 	b_x1    = new ArrayList<Integer>();
	/**
	 * b_x2 and b_y2 hold the button width and height, not right and bottom coordinates.
	 */
	ArrayList<Integer> 	b_x2    = new ArrayList<Integer>();
	ArrayList<Integer> 	b_y1    = new ArrayList<Integer>();
	ArrayList<Integer> 	b_y2    = new ArrayList<Integer>();
	ArrayList<String> 	b_text  = new ArrayList<String>();

	/**
	 * Top-left corners of the legend cells, filled on the first DrawLegend call so that list index
	 * equals cell number; legendSel is the hovered cell or -1.
	 */
	ArrayList<Integer> 	legend_x= new ArrayList<Integer>();
	ArrayList<Integer> 	legend_y= new ArrayList<Integer>();
	int legendSel = -1;
	/**
	 * Element indices of the multi-selection, used by bulk operations whenever nSel is -1.
	 */
	ArrayList<Integer> 	selectArray = new ArrayList<Integer>();				// multiselection

	char 				bButtonDown = 0;
	/**
	 * Single selected element, or -1; when it is 0 or more, single-element operations act on it
	 * rather than on selectArray.
	 */
	int					nSel = -1;
	/**
	 * Hovered element; it is drawn with the focus colour and is not reset when the pointer leaves
	 * it.
	 */
	int					nFocused = -1;
	/**
	 * Hovered add-relative button, outlined in red by DrawButtonElement.
	 */
	int					nFocusedButton = -1;
	/**
	 * Set on every drag event and consumed by the next mouseMoved, which then clears nSel.
	 */
	int					bDrag  = 0;
	/**
	 * Element drawn with the bold stroke; it is set from the mi_actor menu item or to 0 by
	 * ApplyCustomSet.
	 */
	int					nAct  = -1;
	/**
	 * 1 while the Control key is held, which switches mousePressed into toggle-selection mode.
	 */
	int					ctrlKeyDown = 0;
	/**
	 * Fixed size of every element box, used for drawing, hit-testing, collision nudging and the
	 * placement offsets of new relatives.
	 */
	int 				e_width  = 30;
	int 				e_height = 30;
    
	/**
	 * Size of the panel and of the offscreen image, also the limits that element dragging keeps
	 * elements inside.
	 */
	int width  = 10;
	int height = 10;
    
    /**
     * Where the last popup menu opened; new individuals and text notes from the menu are placed
     * there.
     */
    int menuX = 0;
    int menuY = 0;

    /**
     * Origin of the rubber-band rectangle, -1 when none is active; curX and curY track the pointer
     * while dragging.
     */
    int dragStartX = -1;
    int dragStartY = -1;
    int curX = 0;
    int curY = 0;
    
    /**
     * moveStart is 1 while a multi-selection is being dragged; moveX and moveY are the last
     * pointer position, from which each step's delta is taken.
     */
    int moveStart = 0;
    int moveX = 0;
    int moveY = 0;
    
    int drawMode = 0;	// 0 : normal, 1: save Image mode
	
	/**
	 * The element menu opens when a single element is selected, the relation menu otherwise; both
	 * are built in init.
	 */
	JPopupMenu menu    = new JPopupMenu("ELEMENT");
	JPopupMenu relMenu = new JPopupMenu("RELATION");
	
	JMenuItem       mi_sex_male    ;
	JMenuItem       mi_sex_female  ;
	JMenuItem       mi_sex_unknown ;
	JCheckBoxMenuItem mi_pregnant;
	JCheckBoxMenuItem mi_dead    ;
	JCheckBoxMenuItem mi_defect  ;
	JCheckBoxMenuItem mi_proband ;
	JCheckBoxMenuItem mi_stillborn ;
	JMenuItem       mi_actor   ;

	JCheckBoxMenuItem mi_incest;
	JCheckBoxMenuItem mi_divorce  ;
	JCheckBoxMenuItem mi_adopt  ;
	JCheckBoxMenuItem mi_twin1  ;
	JCheckBoxMenuItem mi_twin2  ;
	
	JMenuItem       mi_family       ;
	JMenuItem       mi_familyOff    ;
	JMenuItem       mi_family2      ;
	JMenuItem       mi_familyOff2   ;
	
	JMenuItem       mi_addIndividual;
	JMenuItem       mi_addText      ;
	JMenuItem       mi_deleteIndividual ;
	JMenuItem       mi_deleteIndividual2 ;
	JMenuItem       mi_zoomin ;
	JMenuItem       mi_zoomout ;
	
	/**
	 * Lookup table for BIN2HEX: a nibble value 0 to 15 selects its upper-case hex digit.
	 */
	public final static char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	/**
	 * Offscreen image and its Graphics: paintAll draws only into buffG, and paint then copies
	 * offscreen to the screen.
	 */
	Image offscreen;
	Graphics buffG;
	/**
	 * Text-editing window opened on double-click; it receives this panel in init.
	 */
	WndSubTitle textSetupWnd;

	int bDebug = 1;
	
	/**
	 * Created in init; DrawElement and DrawRelation switch between them and reset to solidStroke
	 * after dashed or bold drawing.
	 */
	Stroke solidStroke;
	Stroke dotStroke;
	Stroke boldStroke;
	
	/**
	 * Debug output to standard out, active while bDebug is nonzero, which it is by default.
	 */
	public void TRACE(String msg)
	{
		if(bDebug != 0)System.out.println(msg);
	}
	
	/**
	 * Only records the size; init creates the buffer and listeners afterwards.
	 */
	public PedigreePanel(int nWidth, int nHeight)
	{
		width  = nWidth;
    	height = nHeight;
	}

	
	private final char[] HEX_CHARS="0123456789ABCDEF".toCharArray();
	Font	basicFont;

	
	/**
	 * Encodes length bytes starting at offset as two hex digits each, high nibble first, so the
	 * result has 2*length characters.
	 */
	public static String BIN2HEX(byte[] bHEX, int offset, int length)
	{
		char buf[] = new char[length*2];
		int  i,k,j = 0;
		
		// An empty array gives null whatever offset and length are passed.
		if(bHEX.length == 0) return null;
		for (i=offset; i< offset + length; i++)
		{
			k = bHEX[i];
			// The byte is sign-extended into k, but both nibbles are masked with 0x0F, so a byte
			// of -1 gives 15 and 15, written as two F digits.
			buf[j++] = hexDigits[(k >>> 4) & 0x0F];
			buf[j++] = hexDigits[k & 0x0F];
		}
		return new String(buf);
	}
	
	/**
	 * Whole-array form; also null for an empty array.
	 */
	public static String BIN2HEX(byte[] bHEX) { 
		
		if(bHEX.length == 0) return null;
		
		return BIN2HEX(bHEX, 0, bHEX.length);
		
	}

	/**
	 * Hex-encodes the bytes of a string; an empty string gives null.
	 */
	public static String BIN2HEX(String strHEX) {
		if(strHEX.length() == 0) return null;

		// getBytes uses the platform default charset, so the encoding of non-ASCII text depends on
		// the running JVM.
		return BIN2HEX(strHEX.getBytes());
	}

	/**
	 * Renders the chart in export mode and returns it as a JPEG encoded as a hex string, or an
	 * empty string if writing fails.
	 */
	public String getImageData()
	{
		// Mode 1 makes DrawElement use black outlines and makes DrawButtonElement draw nothing, so
		// the exported image shows no selection colours or buttons.
		drawMode = 1;
		paintAll();
       	ByteArrayOutputStream bas = new ByteArrayOutputStream();
		
		String ret = "";
		
       	try {
			// offscreen was made by createImage in init, so init must have run first.
			ImageIO.write((RenderedImage)offscreen, "jpg", bas);
			byte[] data = bas.toByteArray();
			
			ret = BIN2HEX(data);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
       	// Normal mode is restored on both the success and the IOException path, since the catch
       	// does not return.
       	drawMode = 0;
       	return ret;
	}
	
	/**
	 * Clears elements, relations and the selection with its buttons; nAct keeps its value.
	 */
	public void ResetData()
	{
	    nSel = -1;
	    selectArray.clear();
	    ClearButtonArray();
	    e_x1.clear();
	    e_y1.clear();
	    e_sex.clear();
	    e_status.clear();
	    e_text.clear();
	    e_group.clear();

	    r_type.clear();
	    r_src.clear();
	    r_src2.clear();
	    r_tar1.clear();
	    r_status.clear();
	}
    /**
     * Rebuilds the chart as a standard family around one subject: element 0, then bSpouse
     * partners, brothers, sisters, sons, daughters, and two parents last. Example with width 30,
     * one spouse, one brother and one son: total 6; subject at (120,180), spouse at (30,180),
     * brother at (180,180), son at (30,270), female parent at (150,90) and male parent at (90,90).
     */
    public void ApplyCustomSet(int sx, int bSpouse, int brother, int sister, int son, int daughter)
    {
    	PedigreeChart.saveImageCheck();
    	
    	ResetData();

    	int sex = 0, x1=0, y1 = 0;
		int i,type = 0, src = 0, tar1 = 0, r_add = 0;
		int n, total;
		
		// One subject, the given counts, and 2 for the parents.
		total = 1 + bSpouse + brother + sister + son + daughter + 2;

    	// The subject sits four boxes right and six boxes down; all other positions are offsets
    	// from here.
    	int centerX = e_width * 4;
    	int centerY = e_height * 6;

    	int sonStartX = brother + sister;
		
		for(i=0;i<total;i++)
		{
			if(i == 0)
			{
				x1 = centerX;
				y1 = centerY;
				sex = sx;
				// Element 0 gets no relation, because r_add is still 0 on this first pass, and it
				// is marked as the bold-drawn element.
				nAct=0;
			}
			else if(i>=1 && i < 1+bSpouse)
			{
				x1 = centerX - (e_width * 3);
				y1 = centerY;
				// Takes the opposite of the subject's low bit: subject sex 0 gives 1, and 1 or 2
				// gives the value 1 then 0 respectively.
				sex = (sx&1) ^ 1;
				r_add = 1;
				type = 1;
				src = 0;
				tar1 = i;
			}
			else if(i>=1+bSpouse && i < 1+bSpouse+brother)
			{
				// Brothers go to the right in steps of two boxes; each links by a type-2 relation
				// to the element created just before it, which starts with the subject.
				x1 = centerX + (e_width * 2 ) * (i-bSpouse);
				y1 = centerY;
				sex = 0;
				r_add = 1;
				type = 2;
				if(i == 1+bSpouse) src = 0;
				else src = i - 1;
				tar1 = i;
			}
			else if(i>=1+bSpouse+brother && i < 1+bSpouse+brother+sister)
			{
				// Sisters continue the same row and the same index-based step as the brothers.
				x1 = centerX + (e_width * 2 ) * (i-bSpouse);
				y1 = centerY;
				sex = 1;
				r_add = 1;
				type = 2;
				if(i == 1+bSpouse) src = 0;
				else src = i - 1;
				tar1 = i;
			}
			else if(i>=1+bSpouse+brother+sister && i < 1+bSpouse+brother+sister + son)
			{
				// n counts children from 0, so the first child sits three boxes left of the
				// subject and each next child two boxes further right, three boxes lower.
				n = i - (1+bSpouse+brother+sister);
				x1 = centerX - (e_width * 3) + (e_width*2)*n;
				y1 = centerY + (e_height * 3 );
				sex = 0;
				r_add = 1;
				// The first child gets a type-0 relation from the subject; later children join the
				// sibling chain from the previous element.
				if(i == 1+bSpouse+brother+sister)
				{
					type = 0;
					src = 0;
				}
				else
				{
					type = 2;
					src = i - 1;
				}
				tar1 = i;
			}
			else if(i>=1+bSpouse+brother+sister+son && i < 1+bSpouse+brother+sister+son+daughter)
			{
				// n keeps counting from the first son, so daughters continue the children's row to
				// the right of the sons.
				n = i - (1+bSpouse+brother+sister);
				x1 = centerX - (e_width * 3) + (e_width*2)*n;
				y1 = centerY + (e_height * 3 );
				sex = 1;
				r_add = 1;
				if(i == 1+bSpouse+brother+sister)
				{
					type = 0;
					src = 0;
				}
				else
				{
					type = 2;
					src = i - 1;
				}
				tar1 = i;
				
			}
			else if(i==1+bSpouse+brother+sister+son+daughter)
			{
				// The female parent is placed above right and gets a type-0 relation with herself
				// as src and the subject as tar, which makes her the subject's parent.
				x1 = centerX + (e_width * 1 );
				y1 = centerY - (e_height * 3 );
				sex = 1;
				r_add = 1;
				type = 0;
				src = i;
				tar1 = 0;
			}
			else 
			{
				// The male parent, above left, is linked as partner (type 1) of the female parent
				// created just before him.
				x1 = centerX - (e_width * 1 );
				y1 = centerY - (e_height * 3 );
				sex = 0;
				r_add = 1;
				type = 1;
				src = i-1;
				tar1 = i;
			} 
			
			// A relation is added before the element it targets, but it uses index i, which is
			// exactly the position the element is about to take.
			if(r_add == 1)
			{
				r_type.add(type);
				r_src.add(src);
				r_src2.add(0);
				r_tar1.add(tar1);
				r_status.add(0);
			}
			
		    e_x1.add(x1);
		    e_y1.add(y1);
		    e_sex.add(sex);
		    e_status.add(0);
			e_text.add("");
		    e_group.add(0);

		}
    	repaint();
    }
    /**
     * Replaces the chart with the ELEMENT and RELATION children of the first ELEMENT_LIST and
     * RELATION_LIST in the XML text, then repaints.
     */
    public void SetXmlData(String xmlRecords)
    {
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	// The old data is cleared before parsing, so if an exception stops the load, the chart
    	// keeps only what was added before the failure.
    	ResetData();
    	int i,len,sex,x1,y1;
    	
    	try {
           	// no DTDs, so no external entities are resolved
           	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
           	DocumentBuilder db = dbf.newDocumentBuilder();
           	InputSource is = new InputSource();
           	// The declaration is prepended, so the text passed in should start directly with the
           	// root element, without its own declaration.
           	is.setCharacterStream(new StringReader("<?xml version='1.0' encoding='EUC-KR'?>"+xmlRecords));
          	Document doc = db.parse(is);
          	NodeList nodes;
           	nodes = doc.getElementsByTagName("ELEMENT_LIST");
           	// Only the first ELEMENT_LIST is read; if there is none, the empty tag list is used
           	// and no elements load.
           	if(nodes.getLength() > 0)nodes = nodes.item(0).getChildNodes();
        	len = nodes.getLength();
          	for(i=0;i<len;i++)
           	{
               	// Each child node is cast to Element, so the list must contain element children
               	// only; any other node type throws and the catch ends the load.
               	Element element = (Element)nodes.item(i);
               	
           		if(element.getTagName().compareTo("ELEMENT") == 0)
           		{
                	// id is parsed but not stored; an element's index is its position in the list,
                	// which is also what relations refer to.
                	int id = Integer.parseInt(element.getAttribute("id"));
        			sex = Integer.parseInt(element.getAttribute("sex"));
        			x1 = Integer.parseInt(element.getAttribute("x"));
        			y1 = Integer.parseInt(element.getAttribute("y"));
        			int status = Integer.parseInt(element.getAttribute("status"));
        			int group  = Integer.parseInt(element.getAttribute("group"));
        			String text1 = element.getTextContent();
        			
        			// Negative group values are stored as 0, meaning no halo is drawn.
        			if(group < 0)group = 0;
        			
        		    e_x1.add(x1);
        		    e_y1.add(y1);
        		    e_sex.add(sex);
        		    e_status.add(status);
        			e_text.add(text1);
        		    e_group.add(group);
           		}
           	}
           	// Relations are read after elements, so their indices refer to the list just built.
           	nodes = doc.getElementsByTagName("RELATION_LIST");
           	if(nodes.getLength() > 0)nodes = nodes.item(0).getChildNodes();
           	
        	len = nodes.getLength();
           	
          	for (i = 0; i < len; i++)
           	{
               	Element element = (Element)nodes.item(i);
           		if(element.getTagName().compareTo("RELATION") == 0)
           		{
           			// Every attribute is required: getAttribute gives an empty string for a
           			// missing one, and parseInt then throws.
           			int src  = Integer.parseInt(element.getAttribute("src"));
           			int src2  = Integer.parseInt(element.getAttribute("src2"));
           			int tar1 = Integer.parseInt(element.getAttribute("tar"));
           			int status = Integer.parseInt(element.getAttribute("status"));
           			int type = Integer.parseInt(element.getAttribute("type"));

        			r_type.add(type);
          		    r_src.add(src);
          		    r_src2.add(src2);
          		    r_tar1.add(tar1);
          		    r_status.add(status);
         		}
            }
       } catch (Exception e) {e.printStackTrace();}
       
		repaint();
   }

    /**
     * One-time setup: buffer, font, listeners, strokes, popup menus and the text window. It must
     * run before the first paint, because paintAll draws into buffG.
     */
    public void init()
    {
       	// Absolute layout; the panel draws everything itself and adds no child components except
       	// the popups.
       	setLayout(null);
       	setSize(width, height);
       	
        // The buffer is sized once to width by height; later size changes are not reflected in it.
        offscreen = createImage(width, height);
        buffG = offscreen.getGraphics();
    	
       	basicFont = new Font("굴림체", Font.PLAIN, 13);
       	setFont(basicFont);
       	buffG.setFont(basicFont);
       	
    	// The panel listens to itself; focusability is needed so keyPressed and keyReleased can
    	// track the Control key.
    	addMouseListener(this);
    	addMouseMotionListener(this);
    	setFocusable(true);
    	addKeyListener(this);
    	
        // dotStroke uses a dash array of {2}, which gives 2 pixels drawn and 2 skipped; boldStroke
        // is 3 pixels wide for the nAct element.
        solidStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, null, 0);
        dotStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[]{2}, 0);
        boldStroke = new BasicStroke(3);
        
       	mi_sex_male    	= new JMenuItem		("남자");
       	mi_sex_female  	= new JMenuItem		("여자");
       	mi_sex_unknown 	= new JMenuItem		("성별미상");
       	mi_pregnant 	= new JCheckBoxMenuItem	("임신");
       	mi_dead    		= new JCheckBoxMenuItem	("사망");
       	mi_defect  		= new JCheckBoxMenuItem	("감염");
       	mi_proband 		= new JCheckBoxMenuItem	("Proband");
       	mi_stillborn 	= new JCheckBoxMenuItem	("사산");
       	mi_actor   		= new JMenuItem		("환자");
       	mi_incest  		= new JCheckBoxMenuItem	("근친결혼");
       	mi_divorce  	= new JCheckBoxMenuItem	("이혼");
       	mi_adopt  	= new JCheckBoxMenuItem	("입양");
       	mi_twin1  		= new JCheckBoxMenuItem	("일란성쌍생아");
       	mi_twin2  		= new JCheckBoxMenuItem	("이란성쌍생아");

       	mi_family  		= new JMenuItem("동거");
       	mi_familyOff		= new JMenuItem("동거해제");
       	mi_family2  	= new JMenuItem("동거");
       	mi_familyOff2		= new JMenuItem("동거해제");
       	mi_addIndividual = new JMenuItem("새 개체");
       	mi_addText		 = new JMenuItem("텍스트 추가");
       	mi_deleteIndividual = new JMenuItem("제거");
       	mi_deleteIndividual2 = new JMenuItem("제거");
       	mi_zoomin		= new JMenuItem("화면확대");
       	mi_zoomout		= new JMenuItem("화면축소");
       	
       	// Element menu: sex choices, status toggles, actor marking, grouping and delete for the
       	// single selected element.
       	menu.add(mi_sex_male);
       	menu.add(mi_sex_female);
       	menu.add(mi_sex_unknown);
       	menu.add(mi_pregnant);
       	menu.add(mi_dead);
       	menu.add(mi_defect);
       	menu.add(mi_proband);
       	menu.add(mi_stillborn);
       	menu.add(mi_adopt);
       	menu.add(mi_actor);
       	menu.add(mi_family2);
       	menu.add(mi_familyOff2);
       	menu.add(mi_deleteIndividual);
       	
       	// Relation menu: relation status toggles, adding an individual or text note, delete, zoom
       	// and grouping; ShowRelationMenu hides the items that do not apply.
       	relMenu.add(mi_incest);
       	relMenu.add(mi_divorce);
       	relMenu.add(mi_twin1);
       	relMenu.add(mi_twin2);
       	relMenu.add(mi_addIndividual);
       	relMenu.add(mi_addText);
       	relMenu.add(mi_deleteIndividual2);
       	relMenu.add(mi_zoomin);
       	relMenu.add(mi_zoomout);
       	relMenu.add(mi_family);
       	relMenu.add(mi_familyOff);

       	// Every item reports to actionPerformed, which tells them apart by event source, not by
       	// command string.
       	mi_sex_male.addActionListener(this);
       	mi_sex_female.addActionListener(this);
       	mi_sex_unknown.addActionListener(this);
       	mi_pregnant.addActionListener(this);
       	mi_dead.addActionListener(this);
       	mi_defect.addActionListener(this);
       	mi_proband.addActionListener(this);
       	mi_stillborn.addActionListener(this);
       	mi_actor.addActionListener(this);
       	mi_incest.addActionListener(this);
       	mi_divorce.addActionListener(this);
       	mi_adopt.addActionListener(this);
       	mi_twin1.addActionListener(this);
       	mi_twin2.addActionListener(this);
       	
       	mi_family.addActionListener(this);
       	mi_familyOff.addActionListener(this);
       	mi_family2.addActionListener(this);
       	mi_familyOff2.addActionListener(this);
       	mi_addIndividual.addActionListener(this);
       	mi_addText.addActionListener(this);
       	mi_deleteIndividual.addActionListener(this);
       	mi_deleteIndividual2.addActionListener(this);
       	mi_zoomin.addActionListener(this);
       	mi_zoomout.addActionListener(this);
       	
       	add(menu);
       	add(relMenu);
      	
       	// Created once and reused; mouseClicked sets its element index and text before showing it.
       	textSetupWnd = new WndSubTitle(this);
    }
    /**
     * Serialises the elements and relations as XML and returns the result hex-encoded through
     * BIN2HEX.
     */
    public String GetXmlStringData()
    {
    	String XmlString = "<BK_PEDIGREE_DATA>";
    	int i;
    	
		XmlString += "<ELEMENT_LIST>";
		for(i=0;i<e_sex.size();i++)
		{
			// Written ids are list positions, which matches SetXmlData using position as identity;
			// all attribute values are integers, so only the element text needs escaping.
			XmlString += "<ELEMENT id='"+i+"' sex='"+e_sex.get(i)+"' x='"+e_x1.get(i)+"' y='"+e_y1.get(i)+"' status='"+e_status.get(i)+"' group='"+e_group.get(i)+"'>";
			// element text is escaped so it cannot break the XML structure
			XmlString += e_text.get(i).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			XmlString += "</ELEMENT>";
		}
		XmlString += "</ELEMENT_LIST>";

		XmlString += "<RELATION_LIST>";
		for(i=0;i<r_type.size();i++)
		{
			// Relations are written after all elements, using the same indices.
			XmlString += "<RELATION id='"+i+"' src='"+r_src.get(i)+"' tar='"+r_tar1.get(i)+"' type='"+r_type.get(i)+"' src2='"+r_src2.get(i)+"' status='"+r_status.get(i)+"'/>";
		}
		XmlString += "</RELATION_LIST>";
		XmlString += "</BK_PEDIGREE_DATA>";
		return BIN2HEX(XmlString);
    }

    /**
     * Returns an empty string; the image is exported through getImageData.
     */
    public String GetImageString()
    {
    	return "";
    }

    /**
     * Appends an element at (x1,y1), first nudging it right until its box clears every existing
     * element. Example: with an element at (100,100) and width 30, a request at (110,100) moves to
     * 140, where diffX is 40, outside the 30-pixel window.
     */
    public void AddElement(int x1, int y1, int sex, int group)
    {
    	int i =0;
    	int diffX, diffY;
    	int len = e_sex.size();
    	
    	for(i=0;i<len;i++)
    	{
    		diffX = x1 - e_x1.get(i);
    		diffY = y1 - e_y1.get(i);
    		// Two elements clash when both the x and y offsets are within one box size, inclusive.
    		if(diffX >= -1 * e_width && diffX <= e_width && diffY >= -1 * e_height && diffY <= e_height)
    		{
    			x1 += e_width;
    			// After a nudge the scan restarts from index 0, because the new x may now clash
    			// with an element already checked.
    			i = -1;
    		}
    	}
    	// The new element takes index size-before-call; callers such as ProcessButtonEvent read
    	// that size first and use it as the relation target.
    	e_sex.add(sex);
		e_x1.add(x1);
		e_y1.add(y1);
		e_group.add(group);
		e_text.add("");
		e_status.add(0);
    }
    
    /**
     * Removes relation idx, which touches element eId that is about to be deleted, but first
     * reconnects the neighbouring links so sibling chains and parent links stay joined. For some
     * types the relation is re-pointed and kept instead of removed.
     */
    public void DeleteRelation(int idx, int eId)
    {
    	int type = r_type.get(idx);
    	
    	// Sibling link. If eId is the older end, whatever pointed at eId (its parent's type-0
    	// link, or else the previous sibling link) is redirected to the next sibling.
    	if(type == 2)
    	{
    		if(r_src.get(idx) == eId)
    		{
    			// With female 2 this finds the first type-0 relation whose child is eId, meaning
    			// eId heads a chain under a parent.
    			int pIdx = getParentRelation(eId, 2);
    			if(pIdx < 0)
        		{
	    			int len = r_type.size();
	    			for(int i=0;i<len;i++)
		    		{
		    			if(r_type.get(i) == 2 && r_tar1.get(i)==eId)
		    			{
		    				r_tar1.set(i, r_tar1.get(idx));
		    				break;
		    			}
		    		}
        		}
        		else
        		{
        			r_tar1.set(pIdx, r_tar1.get(idx) );
        		}
    		} 
    		else if(r_tar1.get(idx) == eId)
    		{
    			int len = r_type.size();
    			for(int i=0;i<len;i++)
	    		{
	    			if(r_type.get(i) == 2 && r_src.get(i)==eId)
	    			{
	    				r_src.set(i, r_src.get(idx));
	    				break;
	    			}
	    		}
    		}
    	}
    	else if(type == 0)
    	{
    		// Parent-child link. When the parent goes and has a partner, the partner becomes the
    		// parent and the relation is kept.
    		if(r_src.get(idx) == eId)
    		{
    			int spouse = getSpouse(eId);
    			if(spouse >= 0)
    			{
    				r_src.set(idx, spouse);
    				return;
    			}
    		}
    		else
    		{
	    		TRACE("son is deleted");  
    			// When the child goes, the link moves to its younger sibling, if any, with status
    			// reset, and the relation is kept.
    			int brother = getYoungerBrother(eId);
    			TRACE("find son: "+brother);  
    			if(brother >=0)
    			{
    				r_tar1.set(idx, brother);
    				r_status.set(idx, 0);
    				return;
    			}
    		}
    		
    	}
    	else if(type == 1)
    	{
    		// Partner link: tid is the partner who stays, and eId's first parent-child link is
    		// handed to that partner so the children keep a parent.
    		int tid = r_src.get(idx);
    		
    		if(tid == eId)tid = r_tar1.get(idx);
    		
    		int son = getSonRelation(eId);
    		if(son >= 0) r_src.set(son, tid);
    	}
    	
    	// Reached for sibling links, for partner links, and for parent-child links that found no
    	// replacement; the entry is removed from all five relation lists at once.
    	r_src.remove(idx);
	    r_tar1.remove(idx);
	    r_src2.remove(idx);
	    r_type.remove(idx);
	    r_status.remove(idx);
    	
    }

    /**
     * Deletes element idx together with its relations, then renumbers the remaining references.
     */
    public void DeleteSingleElement(int idx)
    {
    	int len = r_type.size();
    	int i;
    	
    	// Walks backwards because DeleteRelation may remove entry i; lower indices stay valid
    	// after a removal above them.
    	for(i=len-1;i>=0;i--)
    	{
    		if(r_src.get(i)==idx || r_tar1.get(i)==idx)
    		{
    			DeleteRelation(i, idx);
    		}
    	}
    	
    	// Removing the element shifts every later element down by one.
    	e_sex.remove(idx);
    	e_x1.remove(idx);
    	e_y1.remove(idx);
    	e_status.remove(idx);
    	e_group.remove(idx);
    	e_text.remove(idx);
    	// The bold outline stays with its element, or goes with it.
    	if(nAct > idx) nAct--;
    	else if(nAct == idx) nAct = -1;
    	
    	len = r_type.size();
    	
    	// Every stored reference above idx is decremented to match the shift. Example: deleting 2
    	// turns a reference to 5 into 4; references below idx are untouched, including -1.
    	for(i=0;i<len;i++)
    	{
    		if(r_src.get(i) > idx) r_src.set(i,r_src.get(i)-1);
    		if(r_src2.get(i) > idx) r_src2.set(i,r_src2.get(i)-1);
    		if(r_tar1.get(i) > idx) r_tar1.set(i,r_tar1.get(i)-1);
    	}
    }
    /**
     * Deletes the single selection if there is one, otherwise every element in selectArray, and
     * leaves nothing selected.
     */
    public void DeleteElement()
    {
    	int i,j,idx1, idx2;
    	
    	if(nSel >= 0)
    	{
    		DeleteSingleElement(nSel);
    		nSel = -1;
    		selectArray.clear();
       		repaint();
       		return;
    	}
    	
    	// After each deletion the later selected indices above the deleted one are decremented so
    	// they still name the same elements. Example: [2,5] deletes 2, then 5 becomes 4 and
    	// element 4 is deleted.
    	for(i=0;i<selectArray.size();i++)
    	{
    		idx1 = selectArray.get(i);

    		for(j=i+1;j<selectArray.size();j++)
    		{
    			idx2 = selectArray.get(j);
    			
    			if(idx2 > idx1)
    			{
    				idx2--;
    				selectArray.set(j, idx2);
    			}
    		}
    		DeleteSingleElement(idx1);
    	}
    	selectArray.clear();
   		repaint();
    }
    /**
     * Splits a 0xRRGGBB integer into its channels, so 0x008800 gives red 0, green 136, blue 0.
     */
    public Color GetColor(int colorval)
    {
    	return new Color( (colorval >> 16) & 0xFF, (colorval >> 8) & 0xFF, colorval & 0xFF);
    }
    
    /**
     * Element status bits combined in e_status; changeStatus toggles them with XOR.
     */
    final int con_dead = 1;
    final int con_defect = 2;
    final int con_proband = 4;
    final int con_stillborn = 8;
    final int con_pregnant = 16;
    final int con_adopt = 32;

    /**
     * Relation status bits combined in r_status; changeRelationStatus keeps the two twin bits
     * mutually exclusive.
     */
    final int con_incest = 1;
    final int con_divorce = 2;
    final int con_twin1 = 8;
    final int con_twin2 = 16;
    
    /**
     * Draws a light grey oval behind each element whose group is nonzero; paintAll calls it first
     * so the ovals sit under lines and symbols.
     */
    public void DrawFamily(Graphics g)
    {
    	int x1,y1,x2,y2;
    	int idx = 0;
    	
    	int len = e_sex.size();
    	
    	for(idx=0;idx<len;idx++)
    	{
    		x1 = e_x1.get(idx);
    		x2 = e_width;
    		y1 = e_y1.get(idx);
    		y2 = e_height;
    		
    		if(e_group.get(idx)==0)continue;
    		
    		g.setColor(GetColor(0xdddddd));
    		// The oval starts half a box up and left and is twice the box size. Example: a box at
    		// x 100, 30 wide, gives an oval from 85 to 145, a 15-pixel margin each side.
    		g.fillOval(x1-e_width/2, y1-e_height/2, x2+e_width, y2+e_height);
    	}
    }
    
    /**
     * Draws one element at its top-left corner. Text notes draw only text. Individuals draw a
     * fill, an outline by sex (0 square, 1 circle, 2 diamond), status markers and the label.
     */
    public void DrawElement(Graphics graphics, int idx)
    {
    	int x1,y1,x2,y2;
    	
    	x1 = e_x1.get(idx);
    	x2 = e_width;
    	y1 = e_y1.get(idx);
    	y2 = e_height;
    	
		int sex    = e_sex.get(idx);
		Graphics2D g = (Graphics2D)graphics;
		
		// Text notes end here and never get fills, outlines or status markers.
		if(sex == 100) // TEXT Element
		{
			String eText = e_text.get(idx);
			String eTexts[] = eText.split("\n");
			
			TRACE("eTexts length"+eTexts.length);
			// Dotted bars above and below mark a hovered or empty note, so an empty note still has
			// something visible to click.
			if(idx == nFocused || eText.length() <= 0)
			{
				if(idx == nSel)g.setColor(GetColor(0xff0000));
				else if(idx == nFocused)g.setColor(GetColor(0x008800));
				else g.setColor(GetColor(0));
				
		        g.setStroke(dotStroke);
				g.drawRect(x1,y1,x2,2);
				
				g.drawRect(x1,y1+y2,x2,2);

				g.setStroke(solidStroke);
			}

			// Note lines are 15 pixels apart, starting 20 pixels below the element's y.
			for(int i=0;i<eTexts.length;i++)
			{
				g.drawString(eTexts[i], x1, y1 + i*15 + 20);
			}
			
			g.setColor(GetColor(0));
			return;
		}
		int status = e_status.get(idx);

      	g.setStroke(solidStroke);

		// con_defect means a black fill; otherwise the shape is filled white so lines behind it
		// are hidden.
		if((status & con_defect) != 0)
		{
			g.setColor(GetColor(0));
		}
		else
		{
			g.setColor(GetColor(0xffffff));
		}

    	// For the bold-drawn element, the defect fill is inset by about 4 pixels so it does not
    	// run into the thick outline.
    	if((idx == nAct) && (status & con_defect) != 0)
    	{
    		switch(sex)
    		{
    			case 0:
    				g.fillRect(x1+4, y1+4, x2-7, y2-7);
    				break;
    			case 1:
    				g.fillOval(x1+4, y1+4, x2-7, y2-7);
    				break;
    			case 2:
    				if(true)
    				{
	    				int x[] = {x1 + x2/2, x1+4, x1 + x2/2, x1 + x2 - 3};
	    				int y[] = {y1 + 4, y1+y2/2, y1 + y2 - 3, y1 + y2/2};

	    				g.fillPolygon(x, y, 4);
    				}
    				break;
    		}
    		
    	}
    	else if((status & con_stillborn) == 0)
		{
			switch(sex)
			{
				case 0:
					g.fillRect(x1, y1, x2, y2);
					break;
				case 1:
					g.fillOval(x1, y1, x2, y2);
					break;
				case 2:
    				if(true)
    				{
		    			int x[] = {x1 + x2/2, x1, x1 + x2/2, x1 + x2};
		    			int y[] = {y1, y1+y2/2, y1 + y2, y1 + y2/2};
		
		    			g.fillPolygon(x, y, 4);
    				}
	    			break;
			}
		}
		else
		{
			// Stillborn elements get a half-size fill centred in the box: a quarter of the box is
			// left on each side.
			switch(sex)
			{
			case 0:
				g.fillRect(x1 + x2/4, y1 + y2/4, x2/2, y2/2);
				break;
			case 1:
				g.fillOval(x1 + x2/4, y1 + y2/4, x2/2, y2/2);
				break;
			case 2:
				if(true)
				{
	    			int x[] = {x1 + x2/2, x1 + x2/4, x1 + x2/2, x1 + x2 - x2/4};
	    			int y[] = {y1 + y2/4, y1+y2/2, y1 + y2 - y2/4, y1 + y2/2};

					g.fillPolygon(x, y, 4);
				}
    			break;
			}
		}

		// Outline colour priority: black when exporting, red when single-selected, green when
		// hovered, grey while add-buttons are showing, then red if multi-selected, else black.
		if(drawMode != 0) g.setColor(GetColor(0));
		else if(idx == nSel) g.setColor(GetColor(0xff0000));
		else if(idx == nFocused)g.setColor(GetColor(0x008800));
		else if(b_type.size() > 0)g.setColor(GetColor(0xdddddd));
		else
		{
			int sel = IsSelectedElement(idx);
			if(sel >= 0) g.setColor(GetColor(0xff0000));
			else g.setColor(GetColor(0));			
		}
		
		g.setPaintMode();
		// The bold stroke stays in effect for the outline below and is reset to solidStroke after
		// it.
		if(idx == nAct) g.setStroke(boldStroke);

		// The proband arrow is a slanted bar and a triangular head pointing at the box's top-left
		// corner from up and left.
		if((status & con_proband) != 0)
		{
			int x1Arr[] = {
					x1 - x2 * 4/10,	x1, x1-x2/10, x1 - x2/2
					};
			
			int y1Arr[] = {
					y1 - y2/2, y1 - y2*1/10, y1, y1 - y2*4/10
					};

			g.fillPolygon(x1Arr, y1Arr, 4);
			g.fillPolygon(new int[]{x1, x1, x1-x2*3/10}, new int[]{y1, y1-y2*3/10, y1}, 3);
		}
		
		// Stillborn elements draw a half-size outline, a diagonal across the whole box and the
		// label, then return, so pregnant and dead markers are not drawn for them.
		if((status & con_stillborn) != 0)
		{
			switch(sex)
			{
				case 0:
					g.drawRect(x1 + x2/4, y1 + y2/4, x2/2, y2/2);
					break;
				case 1:
					g.drawOval(x1 + x2/4, y1 + y2/4, x2/2, y2/2);
					break;
				case 2:
	    			g.drawLine(x1 + x2/2, y1 + y2/4, x1 + x2/4, y1 + y2/2);
	    			g.drawLine(x1 + x2/4, y1 + y2/2, x1 + x2/2, y1 + y2 - y2/4);
	    			g.drawLine(x1 + x2/2, y1 + y2 - y2/4, x1 + x2 - x2/4, y1 + y2/2);
	    			g.drawLine(x1 + x2 - x2/4, y1 + y2/2, x1 + x2/2, y1 + y2/4);

					break;
				}

			g.drawLine(x1, y1+y2, x1+x2, y1);
			
			String eText = e_text.get(idx);
			String eTexts[] = eText.split("\n");
	
			for(int p=0;p<eTexts.length;p++)
			{
				g.drawString(eTexts[p], x1, (y1 + y2) + p*15 + 20);
			}
			
			return;
		}
		// Full-size outline; case 2 draws the diamond as four lines from edge midpoint to edge
		// midpoint.
		switch(sex)
		{
		case 0:
			g.drawRect(x1, y1, x2, y2);
			break;
		case 1:
			g.drawOval(x1, y1, x2, y2);
			break;
		case 2:
			g.drawLine(x1 + x2/2, y1, x1, y1 + y2/2);
			g.drawLine(x1, y1 + y2/2, x1 + x2/2, y1 + y2);
			g.drawLine(x1 + x2/2, y1 + y2, x1 + x2, y1 + y2/2);
			g.drawLine(x1 + x2, y1 + y2/2, x1 + x2/2, y1);
			break;
		}
		
		g.setStroke(solidStroke);
		
		// P is centred in the box, written in white on a defect fill so it stays readable.
		if((status & con_pregnant) != 0)
		{
			if((status & con_defect) != 0) g.setColor(GetColor(0xffffff));
			g.drawString("P", x1 + x2/2 - 3, y1 + y2/2 + 3);
			g.setColor(GetColor(0));
		}
		// The dead slash runs corner to corner and extends a tenth of the box past each end.
		if((status & con_dead) != 0)
		{
			g.drawLine(x1 + x2 + x2/10, y1 - y2/10, x1 - x2/10, y1 + y2 + y2/10);
		}

		// Label lines sit under the box, 12 pixels apart, starting 20 pixels below the bottom
		// edge.
		String eText = e_text.get(idx);
		String eTexts[] = eText.split("\n");

		for(int i=0;i<eTexts.length;i++)
		{
			g.drawString(eTexts[i], x1, (y1 + y2) + i*12 + 20);
		}
    }
    
    /**
     * Follows sibling links backwards from idx to the head of its chain, restarting the scan after
     * each step. Example: links 0 to 2 and 2 to 3 give 0 for idx 3. It relies on the links forming
     * a chain without cycles; an element with no older sibling returns itself.
     */
    public int getBigBrother(int idx)
    {
    	
    	int len = r_type.size();
    	
    	for(int i=0;i<len;i++)
    	{	
    		if(r_type.get(i)==2 && r_tar1.get(i)==idx)
    		{
    			idx = r_src.get(i);
    			i = -1;
    		}
    	}
    	return idx;
    	
    }
    
    /**
     * Returns the next sibling after idx, or -1 when none exists.
     */
    public int getYoungerBrother(int idx)
    {
    	int len = r_type.size();
    	
    	for(int i=0;i<len;i++)
    	{
    		if(r_type.get(i)==2 && r_src.get(i)==idx)
    		{
    			return r_tar1.get(i);
    		}
    	}
    	return -1;	// no younger brother
    }

    /**
     * Returns the child in the first type-0 relation where idx is the parent, or -1.
     */
    public int getSon(int idx)
    {
    	int len = r_type.size();
    	
    	for(int i=0;i<len;i++)
    	{
    		if(r_type.get(i)==0 && r_src.get(i)==idx)
    		{
    			return r_tar1.get(i);
    		}
    	}
    	return -1;	// no son
    }

    /**
     * Like getSon, but returns the relation's index so the caller can re-point it.
     */
    public int getSonRelation(int idx)
    {
    	int len = r_type.size();
    	
    	for(int i=0;i<len;i++)
    	{
    		if(r_type.get(i)==0 && r_src.get(i)==idx)
    		{
    			return i;
    		}
    	}
    	return -1;	// no son
    }

    /**
     * Returns the r_tar1 of the first type-0 relation whose r_src is idx, filtered by that
     * target's sex unless female is 2; -1 if none matches.
     */
    public int getParent(int idx, int female)	// female : 0 ->male, 1 -> female, 2 -> all
    {
    	int len = r_type.size();
    	
    	for(int i=0;i<len;i++)
    	{
    		if(r_type.get(i)==0 && r_src.get(i)==idx && (female==2 || e_sex.get(r_tar1.get(i))==female))
    		{
    			return r_tar1.get(i);
    		}
    	}
    	return -1;	// no parent
    }
    /**
     * Returns the index of the first type-0 relation whose r_tar1 is idx, with the sex filter
     * applied to that same target; female 2 accepts any.
     */
    public int getParentRelation(int idx, int female)	// female : 0 ->male, 1 -> female, 2 -> all
    {
    	int len = r_type.size();
    	
    	for(int i=0;i<len;i++)
    	{
    		if(r_type.get(i)==0 && r_tar1.get(i)==idx && (female==2 || e_sex.get(r_tar1.get(i))==female))
    		{
    			return i;
    		}
    	}
    	return -1;	// no parent
    }

    /**
     * Returns the other member of the first partner relation that includes idx, from either side,
     * or -1.
     */
    public int getSpouse(int idx)
    {
    	int len = r_type.size();
    	
    	for(int i=0;i<len;i++)
    	{
    		if(r_type.get(i)==1) // Partener
    		{
    			if(r_src.get(i)==idx)return r_tar1.get(i);
    			if(r_tar1.get(i)==idx)return r_src.get(i);
    		}
    	}
    	return -1;
    }

    /**
     * Follows sibling links forwards from idx to the last element of its chain, restarting the
     * scan after each step; idx itself if it has no younger sibling.
     */
    public int getLittleBrother(int idx)
    {
    	
    	int len = r_type.size();
    	
    	for(int i=0;i<len;i++)
    	{	
    		if(r_type.get(i)==2 && r_src.get(i)==idx)
    		{
    			idx = r_tar1.get(i);
    			i=-1;
    		}
    	}
    	return idx;
    }
    /**
     * Draws relation idx as pedigree lines between element boxes. Sibling and parent-child lines
     * meet a horizontal bar 20 pixels above the top of the child's sibling-chain head, so a whole
     * sibling group shares one bar height.
     */
    public void DrawRelation(Graphics gOrg, int idx)
    {
    	int s,t,type,status, sx,sy,tx,ty;
    	int sw,sh,tw,th;
    	
    	// Out-of-range indices are ignored.
    	if(idx >= r_src.size()) return;
    	Graphics2D g = (Graphics2D)gOrg;
   		// Lines turn grey while add-buttons are shown, which makes the buttons stand out.
   		if(b_type.size() > 0)	g.setColor(GetColor(0xdddddd));
		else g.setColor(GetColor(0));
    	
		s = r_src.get(idx);
		t = r_tar1.get(idx);
		type = r_type.get(idx);
		status = r_status.get(idx);

		sx = e_x1.get(s); sw = e_width;
		sy = e_y1.get(s); sh = e_height;
		tx = e_x1.get(t); tw = e_width;
		ty = e_y1.get(t); th = e_height;
		
		switch(type)
		{
			// Sibling link: each sibling gets a vertical line from its top up to the shared bar,
			// and the bar joins the two.
			case 2:	// 형제자매
				// Bar height comes from the head of the chain, so all siblings in one chain
				// connect at the same y.
				int bb = getBigBrother(t);
				int by = e_y1.get(bb);
				
				int status1 = e_status.get(s);
				int status2 = e_status.get(t);
				
				// Each sibling's own vertical line is dotted when that sibling has con_adopt.
				if((status1 & con_adopt) != 0)g.setStroke(dotStroke);
				else g.setStroke(solidStroke);
				
				g.drawLine(sx + sw/2, sy     , sx + sw/2,by-20);
				
				if((status2 & con_adopt) != 0)g.setStroke(dotStroke);
				else g.setStroke(solidStroke);
				
				g.drawLine(tx + tw/2, ty     , tx + tw/2,by-20);

				g.setStroke(solidStroke);
				g.drawLine(sx + sw/2, by-20,tx + tw/2,by-20);

				// Identical twins: both lines meet at the midpoint of the bar, forming a V.
				if((status & con_twin1) != 0)
				{
					g.drawLine(sx + sw/2, sy, (sx + sw/2 + tx + tw/2)/2, by-20);
					g.drawLine(tx + tw/2, ty, (sx + sw/2 + tx + tw/2)/2, by-20);
				}
				else if((status & con_twin2) != 0)
				{
					g.drawLine(sx + sw/2, sy, (sx + sw/2 + tx + tw/2)/2, by-20);
					g.drawLine(tx + tw/2, ty, (sx + sw/2 + tx + tw/2)/2, by-20);

					int cenX = (sx + sw/2 + tx + tw/2)/2;
					int cenY = by-20;
					
					TRACE("sx:"+sx+", sy: "+sy);
					g.drawLine(
							sy > cenY ? (int)(cenX + (cenX - sx)*5.0f/(cenY - sy)) +  5 : (int)((cenX - (cenX - sx)*5.0f/(cenY - sy)) +  5.0f ), sy > cenY ? (cenY+5) : (cenY-5),
							ty > cenY ? (int)(cenX + (cenX - tx)*5.0f/(cenY - ty)) +  5 : (int)((cenX - (cenX - tx)*5.0f/(cenY - ty)) +  5.0f ), ty > cenY ? (cenY+5) : (cenY-5)
					);
					
				}

				break;
			// Parent-child link from parent s to child t, dotted when the child has con_adopt.
			case 0:	// 부모자식
				bb 				= getBigBrother(t);						
				by 				= e_y1.get(bb);
				int sp 			= getSpouse(s);
				status   		= e_status.get(t);

				if((status & con_adopt) != 0)
				{
					g.setStroke(dotStroke);
	    		}
				else g.setStroke(solidStroke);

				// With a partner, the descent starts at the middle of the gap between the parent's
				// right edge and the partner's x. Example: parent at x 120, width 30, partner at
				// 180 gives x 165; with both at y 180 and height 30, y is 195, the partner line's
				// height.
				if(sp>=0)
				{
					int spx = e_x1.get(sp);
					int spy = e_y1.get(sp);
					g.drawLine((sx+sw+spx)/2, (sy+sh+spy)/2, (sx+sw+spx)/2, by-20);
					g.drawLine((sx+sw+spx)/2, by-20, tx + tw/2,by-20);
					g.drawLine(tx + tw/2, ty     , tx + tw/2,by-20);
				}
				else
				{
					// Without a partner, the line drops from the parent's top centre to the bar
					// and then across to the child.
					g.drawLine(sx + sw/2, sy     , sx + sw/2,by-20);
					g.drawLine(sx + sw/2, by-20,tx + tw/2,by-20);
					
					status = e_status.get(t);
					if((status & con_adopt) != 0) g.setStroke(dotStroke);
					else g.setStroke(solidStroke);
					
					g.drawLine(tx + tw/2, ty     , tx + tw/2,by-20);
				}
				g.setStroke(solidStroke);
				break;
				
			// Partner link: the line goes from the left element's right edge to the right
			// element's left edge at mid height, with 5-pixel stubs at each end.
			case 1: // partener
				int x1,y1,x2,y2;
				// The two ends are ordered by x so the line always runs left to right, whichever
				// element is src.
				if(sx>tx)
				{
					x1 = tx; x2 = sx;
					y1 = ty; y2 = sy;
				}
				else
				{
					x1 = sx; x2 = tx;
					y1 = sy; y2 = ty;
				}
				
				// Incest draws the partner line twice, 2 pixels above and below the middle.
				if((status & con_incest) != 0)
				{
					g.drawLine(x1+sw  , y1+sh/2 - 2, x1 + sw + 5, y1+sh/2 - 2);
					g.drawLine(x2     , y2+th/2 - 2, x2 - 5     , y2+th/2 - 2);
					g.drawLine(x1 + sw + 5, y1+sh/2 - 2, x2 -5, y2+th/2 - 2);

					g.drawLine(x1+sw  , y1+sh/2 + 2, x1 + sw + 5, y1+sh/2 + 2);
					g.drawLine(x2     , y2+th/2 + 2, x2 - 5     , y2+th/2 + 2);
					g.drawLine(x1 + sw + 5, y1+sh/2 + 2, x2 -5, y2+th/2 + 2);
				}
				else
				{
					g.drawLine(x1+sw  , y1+sh/2, x1 + sw + 5, y1+sh/2);
					g.drawLine(x2     , y2+th/2, x2 - 5     , y2+th/2);
					g.drawLine(x1 + sw + 5, y1+sh/2, x2 -5, y2+th/2);
				}
				
				// Divorce adds a short slash rising across the middle of the line.
				if((status & con_divorce) != 0)
				{
					g.drawLine((x1+sw + x2)/2 - (sw/4), (y1 + sh/2 + y2 + th/2)/2 + (sh/4), 
							   (x1+sw + x2)/2 + (sw/4), (y1 + sh/2 + y2 + th/2)/2 - (sh/4));
				}
				break;
		}
		
    }
    
    /**
     * Draws add-relative button idx: a connector line showing where the relative would attach,
     * then a white-filled square (even type) or circle (odd type) outline.
     */
    public void DrawButtonElement(Graphics g, int idx)
    {
    	int x1,y1,x2,y2, sex;

    	// Nothing is drawn in export mode.
    	if(drawMode != 0) return;
    	
    	x1 = b_x1.get(idx);
    	x2 = b_x2.get(idx);
    	y1 = b_y1.get(idx);
    	y2 = b_y2.get(idx);
    	sex= b_type.get(idx);
    	
    	g.setColor(GetColor(0));
    	
    	// Connectors point toward the relative's position: types 0 and 1 down to the element, 2
    	// and 3 sideways, 4 and 5 left along a line above, 6 and 7 up from the children's row.
    	switch(sex)
    	{
    		case 0:
    			g.drawLine(x1 + x2, y1 + y2/2, x1 + x2 + 10, y1 + y2/2);
    			g.drawLine(x1 + x2 + 10, y1+y2/2, x1 + x2 + 10 , y1 + y2/2 +20);
    			break;
    		case 1:
    			g.drawLine(x1, y1 + y2/2, x1 - 10, y1 + y2/2);
    			g.drawLine(x1 - 10, y1+y2/2, x1 - 10 , y1 + y2/2 +20);
    			break;
    		case 2:
    		case 3:
    			g.drawLine(x1 + x2, y1 + y2/2, x1 + x2+20, y1 + y2/2);
    			break;
    		case 4:
    			g.drawLine(x1 + x2/2, y1, x1 + x2/2, y1 - 10);
    			g.drawLine(x1 + x2/2, y1 - 10, x1 -20 , y1 - 10);
    			g.drawLine(x1-20 , y1 - 10, x1-20 , y1 -5);
    			break;
    		case 5:
    			g.drawLine(x1 + x2/2, y1, x1 + x2/2, y1 - 10);
    			g.drawLine(x1 + x2/2, y1 - 10, x1 -50 , y1 - 10);
    			g.drawLine(x1-50 , y1 - 10, x1-50 , y1 -5);
    			break;
    		case 6:
    			g.drawLine(x1 + x2/2, y1, x1 + x2/2, y1 - 10);
    			g.drawLine(x1 + x2/2, y1 - 10, x1 +x2 + 10 , y1 - 10);
    			g.drawLine(x1+x2 + 10, y1-10, x1+x2 + 10, y1 -20);
    			break;
    		case 7:
    			g.drawLine(x1 + x2/2, y1, x1 + x2/2, y1 - 10);
    			g.drawLine(x1 + x2/2, y1 - 10, x1 -10 , y1 - 10);
    			g.drawLine(x1-10 , y1 - 10, x1-10 , y1 -20);
    			break;
    	}
       	// The white fill covers the connector's start so the glyph reads as a separate button.
       	g.setColor(GetColor(0xffffff));

       	switch(sex)
    	{
       		case 0:
       		case 2:
       		case 4:
       		case 6:
       			g.fillRect(x1 , y1 , x2 , y2);
       			break;
       		case 1:
       		case 3:
       		case 5:
       		case 7:
       			g.fillOval(x1 , y1 , x2 , y2);
       			break;
    	}
       	// The hovered button is outlined in red.
       	if(idx == nFocusedButton) g.setColor(GetColor(0xff0000));
       	else g.setColor(GetColor(0));
       	
    	switch(sex)
    	{
       		case 0:
       		case 2:
       		case 4:
       		case 6:
       			g.drawRect(x1 , y1 , x2 , y2);
       			break;
    		case 1:
    		case 3:
    		case 5:
    		case 7:
    			g.drawOval(x1 , y1 , x2 , y2);
    			break;
       	}
       	
    }

    /**
     * Scales every element position about the panel origin; box sizes stay fixed and results are
     * truncated. Example: 1.5 moves x 100 to 150, and 0.7 moves it to 70.
     */
    public void ZoomScreen(float ratio)
    {
    	int i;
    	int len = e_sex.size();
    	
    	for(i=0;i<len;i++)
    	{
    		e_x1.set(i, (int)(e_x1.get(i) * ratio));
    		e_y1.set(i, (int)(e_y1.get(i) * ratio));
    	}
		repaint();
    }
    
    /**
     * Goes straight to paint, which redraws the whole offscreen image anyway.
     */
    public void update(Graphics g) 
    {
    	paint(g);
    }
    
    
    /**
     * Spreads or squeezes the x positions so the chart fits the panel width, centred on width/2; y
     * positions are unchanged.
     */
    void RearrangeElement()
    {
    	int maxX,i,len, x1;
    	float ratio;
    	
    	len = e_sex.size();
    	if(len == 0) return;
    	maxX = e_x1.get(0);
    	
    	for(i=1;i<len;i++)
    	{
    		if(e_x1.get(i) > maxX) maxX=e_x1.get(i);
    	}
    	
    	// Horizontal extent is measured from 0 to the rightmost element plus 50.
    	int differX = maxX + 50;

		ratio = 1.0f;
    	
       	// ratio is width/extent, so a chart that fits is spread and one that does not is squeezed.
       	// Example: width 800 and maxX 300 give 800/350, about 2.29.
       	if(differX == 0)ratio = 1.0f;
    	else
    	{
    		ratio = width;
    		ratio = ratio / differX;
    	}
       	
    	// && binds tighter than ||, so len >= 2 guards only the upper test; any ratio under 0.9
    	// rescales even a single element.
    	if(len >= 2 && ratio > 1.1 || ratio < 0.9)
    	{
    		TRACE("X Ratio : "+ratio + ", width : "+width+", differX : "+differX);
    		for(i=0;i<len;i++)
    		{
    			x1 = e_x1.get(i);
    			// Each x is mapped by its distance from maxX/2. Example: ratio 2.29, maxX 300 and
    			// width 800 send 0 to 58 and 300 to 742.
    			if(x1 < maxX/2)
    			{
    				x1 = width/2 -  (int)((maxX/2 - x1 ) * ratio);
    			}
    			else
    			{
    				x1 = width/2 + (int)((x1 - maxX/2) * ratio);
    			}
    			e_x1.set(i,x1);
    		}
    		return;
    	}
    	
    }
    
    /**
     * Draws the 15-cell legend box at the bottom left and records where the cells are, which
     * getLegendByPoint later uses for clicks.
     */
    public void DrawLegend(Graphics graphics)
    {
    	int y,x,count=0, bSet;
    	int i, j, ty;
    	int sx, sy;

    	sx = 5;
    	// The box is 100 pixels above the bottom edge, 480 by 95.
    	sy = height-100;
    	
    	bSet = legend_x.size();
    	
    	Graphics2D g = (Graphics2D)graphics;

    	
    	g.setColor(GetColor(0xffffff));
    	g.fillRect(sx, sy, 480, 95);
    	g.setColor(GetColor(0));
    	g.drawRect(sx, sy, 480, 95);
    	
    	// Cells are numbered column by column: count is i*3+j, so cell 3 is the top of the second
    	// column.
    	for(i=0;i<5;i++)
    	{
    		for(j=0;j<3;j++)
    		{
        		x = sx + 10 + (i * 90);
        		y = sy + 10 + (j * 25);
        		
        		// The hovered cell is drawn in red, and the colour is reset right after that cell.
        		if(count == legendSel) g.setColor(GetColor(0xff0000));
        		
        		// Positions are recorded only while the lists are empty, so they reflect the
        		// height at the first paint.
        		if(bSet == 0)
        		{
            		legend_x.add(x);
            		legend_y.add(y);
        		}
        		ty = y + 15;
        		
        		switch(count)
        		{
        		case 0:
        			g.drawRect(x, y, 20,20);
        			g.drawString("남자",x+30, ty);
        			break;
        		case 1:
        			g.drawOval(x, y, 20,20);
        			g.drawString("여자",x+30, ty);
        			break;
        		case 2:
        			g.drawLine(x + 10, y, x, y + 10);
        			g.drawLine(x, y+10, x + 10 , y + 20);
        			g.drawLine(x + 10, y + 20, x + 20, y + 10);
        			g.drawLine(x + 20, y+10, x + 10 , y);
        			g.drawString("성별모름",x+30, ty);
        			break;
        		case 3:
        			g.fillRect(x, y, 20, 20);
        			g.drawString("감염",x+30, ty);
        			break;
        		case 4:
        			g.drawRect(x+3, y+3, 14, 14);
        			g.drawLine(x+20, y, x, y + 20);
        			g.drawString("사망",x+30, ty);
        			break;
        		case 5:
	    			if(true)
	    			{
	        			int xArr1[] = {x+2, x+10, x+8, x};
	        			int yArr1[] = {y,   y+8,  y + 10, y+2};
	        			g.fillPolygon(xArr1, yArr1, 4);
	        			
	        			int xArr2[] = {x+10, x+10, x+5};
	        			int yArr2[] = {y+5,  y+10, y + 10};
	        			g.fillPolygon(xArr2, yArr2, 3);
	        			
	        			g.fillRect(x+10,y+10, 10, 10);
	        			g.drawString("Proband",x+30, ty);
	    			}
        			break;
        		case 6:
        			g.drawRect(x + 5, y + 5, 10, 10);
        			g.drawLine(x + 20, y, x, y + 20);
        			g.drawString("사산",x+30, ty);
        			break;
        		case 7:
        			g.drawOval(x, y, 20, 20);
        			g.drawString("P",x+7, ty);
        			g.drawString("임신",x+30, ty);
        			break;
        		case 8:
        			g.drawLine			(x, y + 10, x+20, y + 10);
        			g.drawString		("정상",x+30, ty);
        			break;
        		case 9:
        			g.drawLine			(x, y + 10, x+20, y + 10);
        			g.drawLine			(x+5, y + 15, x+15, y + 5);
        			g.drawString		("이혼",x+30, ty);
        			break;
        		case 10:
        			g.drawLine			(x, y + 9,  x+20, y + 9);
        			g.drawLine			(x, y + 11, x+20, y + 11);
        			g.drawString		("근친결혼"	,x+30, ty);
        			break;
        		case 11:
        			g.drawLine			(x, y + 4, x+20, y + 4);
        			g.drawLine			(x, y + 4, x, y + 14);
        			g.drawLine			(x+20, y + 4, x+20, y + 14);
        			g.drawString		("형제자매"	,x+30, ty);
        			break;
        		// The adoption sample is dotted, and the stroke is restored so later cells and
        		// drawing use solid lines.
        		case 12:
            		g.setStroke(dotStroke);
        			g.drawLine			(x + 10, y, x+10, y + 8);
        			g.drawLine			(x, y + 8, x+20, y + 8);
        			g.drawLine			(x, y + 8, x, y + 18);
        			g.drawLine			(x + 20, y + 8, x+20, y + 18);
        			g.drawString		("입양"	,x+30, ty);
            		g.setStroke(solidStroke);
        			break;
        		case 13:
        			g.drawLine			(x + 10, y + 4, x, y + 16);
        			g.drawLine			(x + 10, y + 4, x+20, y + 16);
        			g.drawString		("일란성쌍생아"	,x+30, ty);
        			break;
        		case 14:
        			g.drawLine			(x + 10, y + 4, x, y + 16);
        			g.drawLine			(x + 10, y + 4, x+20, y + 16);
        			g.drawLine			(x + 4 , y + 10, x + 16, y+10);
        			g.drawString		("이란성쌍생아"	,x+30, ty);
        			break;
        		}
        		if(count++ == legendSel) g.setColor(GetColor(0));
        	}
    	}
    	
    }
    
    int randColor = 100;
    /**
     * Redraws everything into the offscreen buffer, clearing first, with later layers covering
     * earlier ones.
     */
    public void paintAll()
    {
    	buffG.clearRect(0, 0, width, height);

    	// randColor steps 150, 200, 250, then wraps back to 100.
    	randColor+=50;
    	
    	if(randColor > 250) randColor = 100;
    	
    	buffG.setColor(new Color(randColor, randColor, randColor));
       	buffG.setColor(GetColor(0));
       	buffG.drawRect(1,1,width-2,height-2);

    	Graphics2D buff2D = (Graphics2D)buffG;
    	// Antialiasing applies to every layer drawn below.
    	buff2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    	
       	// Layer order: group halos, relation lines, element symbols (whose fills hide line ends
       	// inside boxes), buttons, legend, rubber band.
       	DrawFamily(buff2D);
       
       	int i,e_len; 
       	
       	e_len = r_src.size();
       	for(i=0;i<e_len;i++)
       	{
       		DrawRelation(buff2D, i);
       	}
       	
       	e_len = e_sex.size();
    	for(i=0;i<e_len;i++)
    	{
    		DrawElement(buff2D, i);
    	}

       	// Buttons only exist for a single selection, so they are drawn only then.
       	if(nSel>=0)
       	{
           	e_len = b_type.size();
           	for(i=0;i<e_len;i++)
           	{
           		DrawButtonElement(buff2D, i);
           	}
       	}
       	
       	DrawLegend(buff2D);

       	// The rubber-band rectangle is drawn while a drag that started on empty space is active.
       	if(dragStartX >= 0 && dragStartY >= 0)
       	{
           	buff2D.setColor(GetColor(0xcc0000));
           	buff2D.drawLine(dragStartX, dragStartY, dragStartX, curY);
           	buff2D.drawLine(dragStartX, curY, curX, curY);
           	buff2D.drawLine(curX, dragStartY, curX, curY);
           	buff2D.drawLine(dragStartX, dragStartY, curX, dragStartY);
       	}
    }
    /**
     * Every paint rebuilds the full image before copying it, so any change to the lists appears on
     * the next repaint.
     */
    public void paint(Graphics g) 
    {
    	paintAll();
       	g.drawImage(offscreen, 0, 0, this);
    }
    
    /**
     * Returns the first element, in list order, whose box contains the point, bounds inclusive, or
     * -1; text notes use the same box.
     */
    public int getElementByPoint(int x, int y)
    {
    	int e_len = e_sex.size();

       	for(int i=0;i<e_len;i++)
       	{
       		if( x >= e_x1.get(i) && x <= e_x1.get(i) + e_width &&
       			y >= e_y1.get(i) && y <= e_y1.get(i) + e_height)
       		{
       			return i;
       		}
       	}
    	return -1;
    }
    
    /**
     * Returns the first button containing the point, bounds inclusive, or -1.
     */
    public int getButtonByPoint(int x, int y)
    {
    	int b_len = b_type.size();
    	
       	for(int i=0;i<b_len;i++)
       	{
       		if( x >= b_x1.get(i) && x <= b_x1.get(i) + b_x2.get(i) &&
       			y >= b_y1.get(i) && y <= b_y1.get(i) + b_y2.get(i))
       		{
       			return i;
       		}
       	}
    	return -1;
    }


	/**
	 * Old AWT event hook; returning false leaves the event unhandled.
	 */
	@Override
	public boolean action(Event arg0, Object arg1) {

		return false;
	}

	/**
	 * A double-click on an element opens the text window for it, 40 pixels below and right of the
	 * pointer on screen; any other click, or a double-click on empty space, hides the window.
	 */
	@Override
	public void mouseClicked(MouseEvent arg0) {
		int idx;
		
		if(arg0.getClickCount() == 2)
		{
	    	idx = getElementByPoint(arg0.getX(), arg0.getY());
	    	
	    	if(idx >= 0)
	    	{
	    		// The window needs the element index set before it is shown, so it knows which
	    		// element's text to update.
	    		textSetupWnd.e_idx = idx;
	    		textSetupWnd.setLocation
	    		((int)arg0.getLocationOnScreen().getX() + 40, 
	    		 (int)arg0.getLocationOnScreen().getY() + 40);
	    		
	    		WndSubTitle.tf1.setText(e_text.get(idx));
	    		textSetupWnd.setVisible(true);
	    		return;
	    	}
	    	textSetupWnd.setVisible(false);
		}
		else
		{
			textSetupWnd.setVisible(false);
		}
	}
	
    /**
     * Appends a relation with status 0; src2 is passed as -1 by ProcessButtonEvent.
     */
    public void AddRelation(int src, int tar1, int src2, int type)
    {
    	PedigreeChart.saveImageCheck();
    	
    	r_src.add(src);
	    r_tar1.add(tar1);
	    r_src2.add(src2);
	    r_type.add(type);
	    r_status.add(0);
    }

    /**
     * Appends one button; width and height go into b_x2 and b_y2.
     */
    public void AddButtonElement(int x1, int y1, int width, int height, int type)
    {
    	b_type.add(type);
	    b_x1.add(x1);
	    b_x2.add(width);
	    b_y1.add(y1);
	    b_y2.add(height);
    }
    /**
     * Replaces an element's text; indices at or above the list size are ignored.
     */
    public void SetElementText(int idx, String newText)
    {
    	PedigreeChart.saveImageCheck();
    	
    	if(e_text.size() <= idx) return;
    	
    	e_text.set(idx, newText);
    	repaint();
    }
    /**
     * Rebuilds the add-relative buttons around the single selected element; with no selection it
     * leaves the button lists empty.
     */
    public void setSelectionInfo() 
    {
        b_type.clear();
        b_status.clear();
        b_x1.clear();
        b_x2.clear();
        b_y1.clear();
        b_y2.clear();
        b_text.clear();
    	if(nSel >= 0)
    	{
    		int x1 = e_x1.get(nSel);
    		int y1 = e_y1.get(nSel);
    		int w = e_width;
    		int h = e_height;
    		int sex = e_sex.get(nSel);
    		
    		// Text notes get no buttons.
    		if(sex == 100) return;
    		
    		// Types 0 and 1 sit above the box, 2 or 3 to the left, 4 and 5 to the right, 6 and 7
    		// below. Example: a box at (120,180) gives button 0 at (105,150).
    		AddButtonElement(x1+w/2-30, y1 - 30, 20, 20, 0);
    		AddButtonElement(x1+w/2+10, y1 - 30, 20, 20, 1);
    		// The left-hand partner button is type 3 for sex 0 and type 2 otherwise.
    		if(sex == 0)AddButtonElement(x1 - 40, y1 + h/2-10, 20, 20, 3);
    		else AddButtonElement(x1-40, y1 + h/2-10, 20, 20, 2);
    		
    		AddButtonElement(x1+w + 10, y1 + h/2-10, 20, 20, 4);
    		AddButtonElement(x1+w + 40, y1 + h/2-10, 20, 20, 5);
    		AddButtonElement(x1+w/2-30, y1 + h + 20, 20, 20, 6);
    		AddButtonElement(x1+w/2+10, y1 + h + 20, 20, 20, 7);
    	}
    }
    /**
     * Clears all button lists; the early return skips the work when there are none.
     */
    public void ClearButtonArray()
    {
    	if(b_type.size() == 0) return;
    	
        b_type.clear();
        b_x1.clear();
        b_x2.clear();
        b_y1.clear();
        b_y2.clear();
        b_text.clear();
        b_status.clear();
    }
    
    /**
     * Moves every multi-selected element by the pointer delta since the last call.
     */
    public void MoveElements(int x,int y)
    {
    	int i,len,sel;
    	int diffX = (x - moveX);
    	int diffY = (y - moveY);
    	int fx,fy;
    	
    	len = selectArray.size();
    	
    	int xDisable = 0;
    	int yDisable = 0;
    	
    	for(i=0;i<len;i++)
    	{
    		sel = selectArray.get(i);
    		fx = e_x1.get(sel)+diffX;
    		fy = e_y1.get(sel)+diffY;
    		
    		// If any element would leave the panel on an axis, that axis is frozen for the whole
    		// group, which keeps the group's shape. Example: width 800, an element at 765 and
    		// delta +10 give 775 >= 770, so x is frozen.
    		if(fx < 0 || fx >= width - e_width)xDisable = 1;
    		if(fy < 0 || fy >= height - e_height)yDisable = 1;
    	}
    	
    	for(i=0;i<len;i++)
    	{
    		sel = selectArray.get(i);
    		if(xDisable == 0)e_x1.set(sel, e_x1.get(sel) + diffX);
    		if(yDisable == 0)e_y1.set(sel, e_y1.get(sel) + diffY);
    	}
    	// The baseline always advances, so a blocked delta is dropped rather than applied later.
    	moveX = x;
    	moveY = y;
    }
    
	/**
	 * Drags a multi-selection, or the single selected element, or else only updates the
	 * rubber-band corner.
	 */
	@Override
	public void mouseDragged(MouseEvent m) {
		PedigreeChart.saveImageCheck();
		bDrag = 1;
		curX = m.getX();
		curY = m.getY();
		
		// Group move was started by mousePressed on an element already in selectArray.
		if(moveStart == 1)
		{
			MoveElements(m.getX(),m.getY());
	       	repaint();
			return;
		}
		
		// Dragging a single element hides its buttons and puts its top-left corner at the pointer.
		if(nSel >= 0)
		{
			ClearButtonArray();
			
			// Each axis updates only while the pointer keeps the box inside the panel.
			if(curX>=0 && curX <= width-e_width)e_x1.set(nSel, curX);
			if(curY>=0 && curY <= height-e_height)e_y1.set(nSel, curY);
		}
		
       	repaint();
	}

	/**
	 * Returns the legend cell under the point, but only when something is selected, since a legend
	 * click applies to the selection.
	 */
	public int getLegendByPoint(int x, int y)
	{
		int i, len, lx,ly;
		len = legend_x.size();
		int sLen;
		
		sLen = selectArray.size();
		
		if(nSel <0 && sLen <= 0) return -1;
		
		for(i=0;i<len;i++)
		{
			//단일선택일때 해당 테이터는 홀 데이터로 셋팅 
			if(i==9 || i == 10 || i == 13 || i == 14) if(sLen < 2) continue;
			// Cells 8 and 11 are samples only and never selectable; the relation cells 9, 10, 13
			// and 14 need at least two selected elements.
			if(i==8 || i == 11) continue;
			
			lx = legend_x.get(i);
			ly = legend_y.get(i);
			
			// The hit area is the open 20-by-20 square at the cell origin; edges do not count.
			if(x > lx && x < lx + 20)
			{
				if(y > ly && y < ly + 20)
				{
					return i;
				}
			}
		}
		return -1;
	}
	/**
	 * Tracks hover over legend cells, elements and buttons, repainting only when a hover target
	 * changes.
	 */
	@Override
	public void mouseMoved(MouseEvent m) 
	{
		int focused;
		int temp;
		
		focused = getElementByPoint(m.getX(),m.getY());
		
		temp = getLegendByPoint(m.getX(), m.getY());
		
		if(legendSel != temp)
		{
			legendSel = temp;
			repaint();
		}
		// The first move after a drag ends the single selection.
		if(bDrag != 0)
		{
			bDrag = 0;
			nSel  = -1;
		}
		
		// Element hover takes priority, and button hover is not checked while over an element.
		if(focused >= 0)
		{
			if(focused != nFocused)
			{
				nFocused = focused;
				repaint();
			}
			return;
		}
		focused = getButtonByPoint(m.getX(),m.getY());
		if(focused >= 0)
		{
			if(focused != nFocusedButton)
			{
				nFocusedButton = focused;
				repaint();
			}
			return;
		}
	}

	/**
	 * Adds the relative chosen by button idx around nSel: a new element plus the relation linking
	 * it.
	 */
	public void ProcessButtonEvent(int idx)
	{
    	PedigreeChart.saveImageCheck();
		
    	int type = b_type.get(idx);
    	// Read before AddElement, so it is the index the new element will get.
    	int tar  = e_x1.size();
    	int yb   = -1, nSon=-1;
    	
		// 0 and 1 add a male and a female parent, 2 and 3 a male and a female partner, 4 and 5 a
		// brother and a sister, 6 and 7 a son and a daughter.
		switch(type)
		{
		case 0:	// 부
			AddElement(e_x1.get(nSel)-e_width*2, e_y1.get(nSel) - e_height*2, 0, 0);
        	AddRelation(tar, nSel ,-1,0);
			break;
		case 1:	// 모
			AddElement(e_x1.get(nSel)+e_width*2, e_y1.get(nSel) - e_height*2, 1, 0);
        	AddRelation(tar, nSel ,-1,0);
			break;
		case 2: // 남편
			AddElement(e_x1.get(nSel)-e_width*2, e_y1.get(nSel), 0, 0);
        	AddRelation(nSel, tar ,-1,1);
			
        	break;
		case 3: // 아내
			AddElement(e_x1.get(nSel)+e_width*2, e_y1.get(nSel), 1, 0);
        	AddRelation(nSel, tar ,-1,1);
			
        	break;
		case 4: // 남형제
			// New siblings go to the end of the chain: linked after the last sibling and aligned
			// with its y.
			yb = getLittleBrother(nSel);
			AddElement(e_x1.get(nSel)+e_width*2, e_y1.get(yb), 0, 0);
        	AddRelation(yb, tar, -1, 2);
			break;
		case 5: // 여형제
			yb = getLittleBrother(nSel);
			AddElement(e_x1.get(nSel)+e_width*2, e_y1.get(yb), 1, 0);
        	AddRelation(yb, tar, -1, 2);
			break;
		case 6: // 남자자식
			// If the element already has a child, the new child joins that child's sibling chain;
			// otherwise it starts one with a parent-child link, placed below and left.
			nSon = getSon(nSel);
        	if(nSon>=0)
			{
    			yb = getLittleBrother(nSon);
				AddElement(e_x1.get(nSel)+e_width*2, e_y1.get(yb), 0, 0);
	        	AddRelation(yb, tar, -1, 2);
			}
        	else
        	{
				AddElement(e_x1.get(nSel)-e_width-2, e_y1.get(nSel) + e_height*2, 0, 0);
	        	AddRelation(nSel, tar ,-1,0);
        	}
			break;
		case 7: // 여자자식
			nSon = getSon(nSel);
        	if(nSon>=0)
			{
				yb = getLittleBrother(nSon);
				AddElement(e_x1.get(nSel)+e_width*2, e_y1.get(yb), 1, 0);
				AddRelation(yb, tar, -1, 2);
			}
        	else
        	{
				AddElement(e_x1.get(nSel)-e_width-2, e_y1.get(nSel) + e_height*2, 1, 0);
	        	AddRelation(nSel, tar ,-1,0);
        	}
			break;
		}
	}
	
	/**
	 * Toggles idx in selectArray: removes it if present, else appends it.
	 */
	public void AddMultiSelection(int idx)
	{
		int i, len = selectArray.size();
		for(i=0;i<len;i++)
		{
			if(selectArray.get(i) == idx)
			{
				selectArray.remove(i);
				return;
			}
		}
		selectArray.add(idx);
	}
	/**
	 * Position of idx in selectArray, or -1; DrawElement uses it for the red multi-selection
	 * outline.
	 */
	public int IsSelectedElement(int idx)
	{
		int i,len = selectArray.size();
		for(i=0;i<len;i++)
		{
			if(selectArray.get(i) == idx)
			{
				return i;
			}
		}
		return -1;
	}
	/**
	 * Type 0 sets sex to val; any other type toggles status bit val. It acts on nSel, or on every
	 * multi-selected element when nSel is -1.
	 */
	public void DoLegendEvent(int type, int val)
	{
		int len,i;
		
		if(nSel < 0)
		{
			len = selectArray.size();
			for(i=0;i<len;i++)
			{
				if(type == 0) changeSex(selectArray.get(i), val);
				else changeStatus(selectArray.get(i), val);
			}
		}
		else
		{
			if(type == 0) changeSex(nSel, val);
			else changeStatus(nSel, val);
		}
	}
	
	/**
	 * Maps legend cells to edits: 0 to 2 set sex, 3 to 7 and 12 toggle element status bits, 9, 10,
	 * 13 and 14 toggle relation bits on the selected pair.
	 */
	public void ProcessLegendEvent(int lSel)
	{
		switch(lSel)
		{
		case 0: // 남자
			DoLegendEvent(0, 0);
			break;
		case 1: // 여자
			DoLegendEvent(0, 1);
			break;
		case 2: // 성별미상
			DoLegendEvent(0, 2);
			break;
		case 3: // 감염
			DoLegendEvent(1, con_defect);
			break;
		case 4: // 사망
			DoLegendEvent(1, con_dead);
			break;
		case 5: // Proband
			DoLegendEvent(1, con_proband);
			break;
		case 6: // 사산
			DoLegendEvent(1, con_stillborn);
			break;
		case 7: // 임신
			DoLegendEvent(1, con_pregnant);
			break;
		case 9: // 이혼
			changeRelationStatus(con_divorce);
			break;
		case 10: // 근친결혼
			changeRelationStatus(con_incest);
			break;
		case 12: // 입양
			DoLegendEvent(1, con_adopt);
			break;
		case 13: // 일란성쌍생아
			changeRelationStatus(con_twin1);
			break;
		case 14: // 이란성쌍생아
			changeRelationStatus(con_twin2);
			break;
		}
	}
	
	/**
	 * Left-button handling; popups come through processMouseEvent instead.
	 */
	@Override
	public void mousePressed(MouseEvent m) 
	{
		int i,len, sel = -1;
		
		// The panel takes the keyboard focus, so keyPressed sees the Control key.
		requestFocusInWindow();
		
		// Right presses are ignored here so they do not change the selection under the popup.
		if(m.getButton() == MouseEvent.BUTTON3) return;
		
		TRACE("CONTROL KEY DOWN :"+ctrlKeyDown);
		
		if(ctrlKeyDown == 0)
		{
			// A hovered legend cell is applied first, using the selection as it stood before this
			// press.
			if(legendSel >= 0) ProcessLegendEvent(legendSel);
			
			// Clicking a button adds the relative and then ends the single selection.
			sel = getButtonByPoint(m.getX(),m.getY());
			if(sel >= 0)
			{
				ProcessButtonEvent(sel);
				
				ClearButtonArray();
				nSel      = -1;
				nFocused  = -1;
				repaint();
				return;
			}
			
			ClearButtonArray();
			
			// Pressing an element already in the multi-selection starts a group move; any other
			// element becomes the single selection and gets buttons.
			sel = getElementByPoint(m.getX(),m.getY());
			if(sel >= 0)
			{
				len = selectArray.size();
				for(i=0;i<len;i++)
				{
					if(selectArray.get(i) == sel)
					{
						moveStart = 1;
						moveX = m.getX();
						moveY = m.getY();
						return;
					}
				}
				
				if(sel != nSel)
				{
					nSel = sel;
					setSelectionInfo();
					repaint();
				}
				return;
			}
			
			// Pressing empty space clears all selection and starts a rubber band at the pointer.
			selectArray.clear();
			dragStartX = m.getX();
			dragStartY = m.getY();
			TRACE("Set Drag Start "+dragStartX+":"+dragStartY);
			curX = m.getX();
			curY = m.getY();
			nSel = -1;
			nFocused  = -1;
	       	repaint();
		}
		else
		{
			// With Control held, presses toggle elements in selectArray and end the single
			// selection.
			ClearButtonArray();
			
			sel = getElementByPoint(m.getX(),m.getY());
			if(sel >= 0)
			{
				// An existing single selection is carried into an empty multi-selection first.
				// Example: nSel 3 and a Control-click on 5 give [3,5].
				if(nSel >= 0)
				{
					if(selectArray.size() == 0) AddMultiSelection(nSel);
				}
				AddMultiSelection(sel);
			}
			nSel      = -1;
			nFocused  = -1;
			repaint();
		}
	}

	/**
	 * Ends a drag. A rubber band selects every element whose whole box lies inside it; group moves
	 * and the band are then reset.
	 */
	@Override
	public void mouseReleased(MouseEvent m) {

		int x,y;
		int len,i,left,right,top,bottom;
		
		if(dragStartX >= 0 && dragStartY >= 0)
		{
			len = e_sex.size();
			
		    // Orders the corners, so dragging up or left works the same as down-right.
		    if(curX > dragStartX)
		    {
		    	left = dragStartX;
		    	right= curX;
		    }
		    else
		    {
		    	left = curX;
		    	right= dragStartX;
		    }

		    if(curY > dragStartY)
		    {
		    	top = dragStartY;
		    	bottom= curY;
		    }
		    else
		    {
		    	top = curY;
		    	bottom= dragStartY;
		    }
			
			for(i=0;i<len;i++)
			{
				x = e_x1.get(i);
				y = e_y1.get(i);
				
				// Only boxes fully enclosed are added; selectArray was cleared at press, so each
				// toggle adds.
				if(x >= left && x + e_width <= right)
				{
					if(y >= top && y + e_height <= bottom)
					{
						AddMultiSelection(i);
					}
				}
			}
		}
		moveStart = 0;
		dragStartX = -1;
		dragStartY = -1;
     	repaint();
	}

	@Override
	public void mouseEntered(MouseEvent arg0) {
     	repaint();
		
	}

	@Override
	public void mouseExited(MouseEvent arg0) {
     	repaint();
	}

	/**
	 * Index of the first relation of any type joining the two elements, in either direction, or
	 * -1.
	 */
	public int FindRelation(int idx1, int idx2)
	{
		int i,len = r_type.size();
		for(i=0;i<len;i++)
		{
			if(r_src.get(i) == idx1 && r_tar1.get(i) == idx2 ||
			   r_src.get(i) == idx2 && r_tar1.get(i) == idx1)
			{
				return i;
			}
		}
		return -1;
	}
	
    /**
     * Prepares the relation menu for the current multi-selection: no selection offers adding an
     * individual or note; two selected elements offer the options for their relation; any other
     * count offers grouping only.
     */
    public void ShowRelationMenu(Component comp, int x, int y)
    {
    	int rSel, status, relation, len = selectArray.size();
    	menuX = x;
    	menuY = y;
    	
    	// Opening with nothing selected offers creation at the click point saved in menuX and
    	// menuY.
    	if(len == 0)
    	{
           	mi_actor     .setVisible(false);
           	mi_incest .setVisible(false);
           	mi_divorce.setVisible(false);

           	mi_twin1 .setVisible(false);
           	mi_twin2 .setVisible(false);

         	mi_family.setVisible(false);
           	mi_familyOff.setVisible(false);   	

           	mi_addIndividual.setVisible(true);
           	mi_addText.setVisible(true);
    	}
    	else if(len == 2)
    	{
    		// For a pair, the items shown depend on the type of the relation between them, if any.
    		rSel = FindRelation(selectArray.get(0), selectArray.get(1));
    		
    		if(rSel < 0)
    		{
               	mi_actor     .setVisible(false);
               	mi_incest .setVisible(false);
               	mi_twin1 .setVisible(false);
               	mi_twin2 .setVisible(false);
               	
             	mi_family.setVisible(true);
               	mi_familyOff.setVisible(true);   	
               	
               	mi_addIndividual.setVisible(false);
    		}
    		else
    		{
    			relation = r_type.get(rSel);
    			status = r_status.get(rSel);
    			
    			if(relation == 0)
    			{
    				mi_incest.setVisible(false);
    				mi_divorce.setVisible(false);
    	           	mi_twin1 .setVisible(false);
    	           	mi_twin2 .setVisible(false);
    	           	
    	           	mi_family.setVisible(true);
    	           	mi_familyOff.setVisible(true);   	
    	           	
    	           	mi_addIndividual.setVisible(false);
    			}
    			else if(relation == 1)
    			{
    				mi_incest.setVisible(true);
    				mi_divorce.setVisible(true);
    	           	mi_twin1 .setVisible(false);
    	           	mi_twin2 .setVisible(false);
    	           	
    	           	mi_family.setVisible(true);
    	           	mi_familyOff.setVisible(true);   	
    	           	
    	           	mi_addIndividual.setVisible(false);
    			}
    			else if(relation == 2)
    			{
    				mi_incest.setVisible(false);
    				mi_divorce.setVisible(false);
    	           	mi_twin1.setVisible(true);
    	           	mi_twin2.setVisible(true);
    	           	
    	           	mi_family.setVisible(true);
    	           	mi_familyOff.setVisible(true);   	
    	           	
    	           	mi_addIndividual.setVisible(false);
    			}
    			
   			// Check marks mirror the relation's status bits; mi_adopt is tested against con_adopt
   			// within relation status.
   			if((status & con_incest) == 0) mi_incest.setState(false);
   			else mi_incest.setState(true);

   				if((status & con_divorce) == 0) mi_divorce.setState(false);
   				else mi_divorce.setState(true);

   				if((status & con_adopt) == 0) mi_adopt.setState(false);
   				else mi_adopt.setState(true);
   				
   				if((status & con_twin1) == 0) mi_twin1.setState(false);
   				else mi_twin1.setState(true);
   				
   				if((status & con_twin2) == 0) mi_twin2.setState(false);
   				else mi_twin2.setState(true);
    			
    		}

           	// Creation items are always hidden for a pair, whatever branch ran above.
           	mi_addIndividual.setVisible(false);
           	mi_addText.setVisible(false);
    	}
    	else
    	{
           	mi_incest.setVisible(false);
           	mi_divorce.setVisible(false);
           	mi_adopt.setVisible(false);
           	mi_twin1 .setVisible(false);
           	mi_twin2 .setVisible(false);
           	
         	mi_family.setVisible(true);
           	mi_familyOff.setVisible(true);   	
           	
           	mi_addIndividual.setVisible(false);
           	mi_addText.setVisible(false);
    	}
    	// The menu opens at the event position within comp.
    	relMenu.show(comp, x, y);
    }

	/**
	 * Prepares the element menu for nSel, which must be a valid index. Sex items offer only the
	 * other sexes, check marks mirror the status bits, and a text note shows only delete.
	 */
	public void ShowMenu(Component comp, int x, int y)
	{
		int status = e_status.get(nSel);
		menuX = x;
		menuY = y;
		
		// The actor item is hidden when nSel is already the bold-drawn element.
		if(nSel != nAct)  mi_actor     .setVisible(true);
		else			  mi_actor     .setVisible(false);	
		
		int sex = e_sex.get(nSel);
		
		// items hidden for a text element are shown again for individuals
		mi_pregnant 	.setVisible(true);
		mi_adopt 		.setVisible(true);
		mi_dead    		.setVisible(true);
		mi_proband 		.setVisible(true);
		mi_defect  		.setVisible(true);
		mi_stillborn 	.setVisible(true);
		mi_family2 		.setVisible(true);
		mi_familyOff2		.setVisible(true);
		
		switch(sex)
		{
		case 0:
			mi_sex_male    	.setVisible(false);
			mi_sex_female  	.setVisible(true);
			mi_sex_unknown	.setVisible(true);
			break;
		case 1:
			mi_sex_male    	.setVisible(true);
			mi_sex_female  	.setVisible(false);
			mi_sex_unknown	.setVisible(true); 
			break;
		case 2:
			mi_sex_male    	.setVisible(true);
			mi_sex_female  	.setVisible(true);
			mi_sex_unknown  .setVisible(false);
			break;
		case 100:
			mi_sex_male    	.setVisible(false);
			mi_sex_female  	.setVisible(false);
			mi_sex_unknown  .setVisible(false);
			mi_pregnant 	.setVisible(false);
			mi_adopt 		.setVisible(false);
			mi_dead    		.setVisible(false);
			mi_proband 		.setVisible(false);
			mi_defect  		.setVisible(false);
			mi_stillborn 	.setVisible(false);
			mi_family2 		.setVisible(false);
			mi_familyOff2		.setVisible(false);

			mi_actor		.setVisible(false);
			menu.show(comp, x, y);
			break;
		}
		
		// Check marks are set from status for every element type before the menu is shown.
		if((status & con_pregnant) != 0)
		{
			mi_pregnant.setState(true);
		}
		else
		{
			mi_pregnant.setState(false);		
		}

		if((status & con_adopt) != 0)
		{
			mi_adopt.setState(true);
		}
		else
		{
			mi_adopt.setState(false);		
		}

		if((status & con_dead) != 0)
		{
			mi_dead.setState(true);
		}
		else
		{
			mi_dead.setState(false);		
		}

		if((status & con_proband) != 0)
		{
			mi_proband.setState(true);
		}
		else
		{
			mi_proband.setState(false);		
		}		
		if((status & con_defect) != 0)
		{
			mi_defect.setState(true);
		}
		else
		{
			mi_defect.setState(false);		
		}
		if((status & con_stillborn) != 0)
		{
			mi_stillborn.setState(true);
		}
		else
		{
			mi_stillborn.setState(false);		
		}
		menu.show(comp, x, y);
	}
	
	/**
	 * Catches the platform popup trigger, hides the buttons and opens the element menu with a
	 * single selection or the relation menu otherwise. Calling super keeps the normal listener
	 * dispatch.
	 */
	public void processMouseEvent(MouseEvent event) 
	{
	 	if (event.isPopupTrigger()) 
	 	{
	 		ClearButtonArray();
	 		repaint();
	 		if(nSel >= 0)
	 		{
	 			PedigreeChart.saveImageCheck();
	 			ShowMenu(event.getComponent(), event.getX(), event.getY());
	 		}
	 		else
	 		{
	 			PedigreeChart.saveImageCheck();
	 			ShowRelationMenu(event.getComponent(), event.getX(), event.getY());
	 		}
	 	}
	 	super.processMouseEvent(event);
	}
	
	/**
	 * Sets the sex value; indices out of range, including -1 from no selection, are ignored.
	 */
	public void changeSex(int idx, int sex)
	{
		PedigreeChart.saveImageCheck();
		if(idx < 0 || idx >= e_sex.size()) return;
		
		e_sex.set(idx, sex);
		repaint();
	}

	/**
	 * Toggles status bits with XOR. Example: status 5 (dead and proband) toggled with 4 becomes 1.
	 */
	public void changeStatus(int idx, int con_st)
	{
		PedigreeChart.saveImageCheck();
		if(idx < 0 || idx >= e_status.size()) return;
		
		int status = e_status.get(idx);
		e_status.set(idx, status ^ con_st);
		repaint();
	}
	/**
	 * Sets the group value on the single selection, or on every multi-selected element when none;
	 * DrawFamily draws a halo for nonzero groups.
	 */
	public void changeGroup(int grp)
	{
		PedigreeChart.saveImageCheck();
		int i,len,sel;

		if(nSel < 0) 
		{
			len = selectArray.size();
				
			for(i=0;i<len;i++)
			{
				sel = selectArray.get(i);
				e_group.set(sel, grp);
			}
			
		}
		else
		{
			e_group.set(nSel, grp);	
		}
		repaint();
	}
	
	/**
	 * Toggles a status bit on the relation between exactly two selected elements, and only on a
	 * matching relation type.
	 */
	public void changeRelationStatus(int con_st)
	{
		PedigreeChart.saveImageCheck();
		int type, status, len = selectArray.size();
		
		if(len != 2) return;
		
		int rSel = FindRelation(selectArray.get(0), selectArray.get(1));
		
		if(rSel < 0) return;

		type = r_type.get(rSel);
		status = r_status.get(rSel);
		switch(con_st)
		{
		case con_incest: // 근친결혼
			if(type == 1) r_status.set(rSel, status ^ con_incest);
			break;
		case con_divorce: // 이혼
			if(type == 1) r_status.set(rSel, status ^ con_divorce);
			break;
		// Setting one twin bit clears the other. Example: status 16 toggled with 8 gives 24, then
		// 16 is removed, leaving 8.
		case con_twin1: // 일란성쌍생아
			if(type == 2)
			{
				status = status ^ con_twin1;

				if((status & con_twin2) != 0)
				{
					status  = status ^ con_twin2;
				}
				r_status.set(rSel, status);
			}
			break;
		case con_twin2: // 이란성쌍생아
			if(type == 2) 
			{
				status = status ^ con_twin2;
				if((status & con_twin1) != 0)
				{
					status  = status ^ con_twin1;
				}
				r_status.set(rSel, status);
			}
			break;
		}
		repaint();
	}
	
	/**
	 * Dispatches popup menu choices by source item; element edits target nSel and relation edits
	 * target the selected pair.
	 */
	@Override
	public void actionPerformed(ActionEvent ae) 
	{
		PedigreeChart.saveImageCheck();
		Object eObj= ae.getSource();
		
		if(eObj == mi_sex_male) changeSex(nSel, 0);
		else if(eObj == mi_sex_female) changeSex(nSel, 1);
		else if(eObj == mi_sex_unknown) changeSex(nSel, 2);
		else if(eObj == mi_pregnant) changeStatus(nSel, con_pregnant);
		else if(eObj == mi_dead) changeStatus(nSel, con_dead);
		else if(eObj == mi_defect) changeStatus(nSel, con_defect);
		else if(eObj == mi_proband) changeStatus(nSel, con_proband);
		else if(eObj == mi_stillborn) changeStatus(nSel, con_stillborn);
		else if(eObj == mi_actor) nAct = nSel;
		else if(eObj == mi_incest) changeRelationStatus(con_incest); // 근친결혼
		else if(eObj == mi_divorce) changeRelationStatus(con_divorce); // 이혼
		else if(eObj == mi_adopt) changeStatus(nSel, con_adopt); // 입양
		else if(eObj == mi_twin1) changeRelationStatus(con_twin1); // 일란성쌍생아
		else if(eObj == mi_twin2) changeRelationStatus(con_twin2); // 이란성쌍생아
		else if(eObj == mi_family || eObj == mi_family2) changeGroup(1);
		else if(eObj == mi_familyOff || eObj == mi_familyOff2) changeGroup(0);
		else if(eObj == mi_addIndividual) 
		{
			// New individuals appear at the popup position, nudged right by AddElement if they
			// would overlap.
			AddElement(menuX, menuY, 0, 0);
			repaint();
		}
		else if(eObj == mi_addText) 
		{
			AddElement(menuX, menuY, 100, 0);
			repaint();
		}
		else if(eObj == mi_deleteIndividual || eObj == mi_deleteIndividual2) DeleteElement();
		else if(eObj == mi_zoomin) ZoomScreen(1.5f);
		else if(eObj == mi_zoomout) ZoomScreen(0.7f);
	}

	/**
	 * Control state only updates while the panel has keyboard focus.
	 */
	@Override
	public void keyPressed(KeyEvent arg0) 
	{
		TRACE("KeyPress"+arg0.getKeyCode());
		if(arg0.getKeyCode() == KeyEvent.VK_CONTROL)
		{
			ctrlKeyDown = 1;
		}
	}

	/**
	 * Clears the Control flag so presses return to normal selection.
	 */
	@Override
	public void keyReleased(KeyEvent arg0) 
	{
		if(arg0.getKeyCode() == KeyEvent.VK_CONTROL)
		{
			ctrlKeyDown = 0;
		}
	}

	@Override
	public void keyTyped(KeyEvent arg0) {}
}
