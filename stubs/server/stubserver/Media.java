// 应用服务器的替身（stand-in replacement of the app's server）：它发出的文件（PNG 图片、PDF 报告、APK）
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Media {

	/** 纯色底图：panels 为真画三排光伏板，否则画一个圆（太阳/标志） */
	static byte[] png(int w, int h, int bg, int fg, boolean panels) throws IOException {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(bg));
		g.fillRect(0, 0, w, h);
		g.setColor(new Color(fg));
		if (panels) {
			for (int i = 0; i < 3; i++)
				g.fillRect(w / 8, h / 2 + i * h / 7, w * 3 / 4, h / 10);
		} else {
			g.fillOval(w / 4, h / 4, w / 2, h / 2);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	/** 一页的 PDF：标题与各行用宋体（STSong-Light, UCS-2 编码）；mark 作为 ASCII 注释写在文件头后 */
	static byte[] pdf(String mark, String title, List<String> lines) {
		StringBuilder c = new StringBuilder("BT /F1 18 Tf 50 780 Td ").append(hex(title, "")).append(" Tj /F1 12 Tf");
		for (String l : lines)
			c.append(" 0 -28 Td ").append(hex(l, "")).append(" Tj");
		c.append(" ET");
		String[] obj = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 5 0 R >> >> /Contents 4 0 R >>",
				"<< /Length " + c.length() + " >>\nstream\n" + c + "\nendstream",
				"<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [6 0 R] >>",
				"<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
						+ " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 7 0 R >>",
				"<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
						+ " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>",
				"<< /Title " + hex(title, "FEFF") + " /Producer (stubserver) >>" };
		StringBuilder b = new StringBuilder("%PDF-1.4\n%stubserver ").append(mark).append('\n');
		int[] off = new int[obj.length];
		for (int i = 0; i < obj.length; i++) {
			off[i] = b.length();
			b.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
		}
		int xref = b.length();
		b.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
		for (int o : off)
			b.append(String.format("%010d 00000 n \n", o));
		b.append("trailer\n<< /Size ").append(obj.length + 1).append(" /Root 1 0 R /Info 8 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return b.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String hex(String s, String bom) {
		StringBuilder b = new StringBuilder("<").append(bom);
		for (char ch : s.toCharArray())
			b.append(String.format("%04X", (int) ch));
		return b.append('>').toString();
	}

	/** 更新包：一个只含版本号的 zip */
	static byte[] apk(String version) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(out);
		// The archive holds only this entry, with no manifest, code or signature, so unlike a real
		// update Android cannot install it.
		z.putNextEntry(new ZipEntry("version.txt"));
		z.write(version.getBytes(StandardCharsets.UTF_8));
		z.close();
		return out.toByteArray();
	}
}
