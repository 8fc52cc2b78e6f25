/*
 * The tests use the chart's public methods as the page script does. Chart data travels as hex,
 * built with PedigreePanel.BIN2HEX and read back with chart.ToAscii. A chart saved from one
 * started instance is loaded into a fresh one. Both the panel lists and the re-encoded hex must
 * then match, so load followed by save reproduces the same string.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HexFormat;

import javax.imageio.ImageIO;

import org.junit.Test;

/** Jobs 10 to 12: the page's script saving the chart, loading it and exporting its picture. */
public class SaveLoadTest extends ChartTestBase {

	@Test
	public void saveBoxGatesTheAnswers() throws Exception {
		Start();
		Select(0);
		// A selection alone leaves both getters answering "NoChecked".
		assertEquals("NoChecked", chart.GetXmlStringData());
		assertEquals("NoChecked", chart.getImageData());
		String hex = PedigreePanel.BIN2HEX("<BK_PEDIGREE_DATA><ELEMENT_LIST></ELEMENT_LIST>"
				+ "<RELATION_LIST></RELATION_LIST></BK_PEDIGREE_DATA>");

		Start();
		// SetXmlData ticks the save box, so the getter after it returns data. Empty lists load
		// zero elements.
		chart.SetXmlData(hex);
		assertEquals(0, pn.e_sex.size());
		assertEquals(hex, chart.GetXmlStringData());
	}

	@Test
	public void savedChartLoadsTheSame() throws Exception {
		Start("SON=1", "MARRIED=true");
		Select(0);
		Choose(X(0), Y(0), pn.mi_dead);
		Drag(X(1), Y(1), 40, 200);
		Choose(400, 300, pn.mi_addText);
		OnEdt(() -> {
			pn.SetElementText(0, "홍길동");
			// The newline, angle brackets and ampersand check that text survives the XML round
			// trip unchanged.
			pn.SetElementText(5, "첫째 줄\n<둘째> & 셋째");
			pn.r_status.set(0, 3);
		});
		String hex = chart.GetXmlStringData();
		// The dead subject is written with status='1'.
		assertTrue(chart.ToAscii(hex).startsWith("<BK_PEDIGREE_DATA><ELEMENT_LIST><ELEMENT id='0' sex='0' x='120' y='180' status='1' group='0'>홍길동</ELEMENT>"));
		// This snapshot covers every list, so any field lost in the reload changes the string.
		String saved = pn.e_sex + " " + pn.e_x1 + pn.e_y1 + pn.e_status + pn.e_group + pn.e_text + Relations() + pn.r_status;

		Start();
		chart.SetXmlData(hex);
		assertEquals(saved, pn.e_sex + " " + pn.e_x1 + pn.e_y1 + pn.e_status + pn.e_group + pn.e_text + Relations() + pn.r_status);
		assertEquals(hex, chart.GetXmlStringData());
	}

	@Test
	public void loadingEndsTheSelection() throws Exception {
		Start(); // subject 0, mother 1, father 2
		Drag(80, 80, 190, 130);
		Select(0);
		chart.SetXmlData(PedigreePanel.BIN2HEX("<BK_PEDIGREE_DATA><ELEMENT_LIST><ELEMENT id='0' sex='1' x='30' y='30' "
				+ "status='0' group='0'></ELEMENT></ELEMENT_LIST><RELATION_LIST></RELATION_LIST></BK_PEDIGREE_DATA>"));
		assertEquals(-1, pn.nSel);
		// The load clears the single selection, the rectangle selection and the relative buttons.
		assertEquals(0, pn.selectArray.size() + pn.b_type.size());
	}

	@Test
	public void pictureIsAJpegWithoutSelection() throws Exception {
		Start();
		Select(0);
		Choose(X(0), Y(0), pn.mi_defect);
		Select(1);
		Select(0);
		String hex = chart.getImageData();
		// FFD8 is the JPEG start-of-image marker, and the next FF begins the following marker.
		assertTrue(hex.startsWith("FFD8FF"));
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(HexFormat.of().parseHex(hex)));
		assertEquals(pn.width, img.getWidth());
		int red = 0;
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				int rgb = img.getRGB(x, y);
				// A pixel counts as strong red when R > 200, G < 80 and B < 80. None may appear.
				if ((rgb >> 16 & 0xff) > 200 && (rgb >> 8 & 0xff) < 80 && (rgb & 0xff) < 80) {
					red++;
				}
			}
		}
		assertEquals(0, red);
		// the defect fill is black, and the father button shown above the box is not drawn
		assertTrue((img.getRGB(X(0), Y(0)) & 0xff) < 50);
		assertTrue((img.getRGB(pn.b_x1.get(0), pn.b_y1.get(0) + 10) & 0xff) > 200);
		// Person 0 stays selected after the export.
		assertEquals(0, pn.nSel);
	}
}
