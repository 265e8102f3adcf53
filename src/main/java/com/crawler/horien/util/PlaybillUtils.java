/*
 * Draws a 750 by 750 RGB poster: a scaled background, a product cover at the lower left, the
 * product name wrapped to at most three lines beside it, and a QR code image at the lower right.
 * generate paints in that order, so later items cover earlier ones, and returns a new image.
 */
package com.crawler.horien.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * 助力海报：750x750 的背景上，左下是商品封面与商品名称，右下是小程序码
 */
public class PlaybillUtils {

	private static final int SIZE = 750;

	public static BufferedImage generate(BufferedImage background, BufferedImage cover, String goodsName,
			BufferedImage qrcode) {
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.setColor(Color.WHITE);
		// The white fill shows wherever the background is transparent.
		g.fillRect(0, 0, SIZE, SIZE);
		g.drawImage(background, 0, 0, SIZE, SIZE, null);

		// 商品封面 158x166
		g.drawImage(cover, 50, 530, 158, 166, null);

		// 商品名称，按宽度折行，最多三行
		g.setColor(new Color(51, 51, 51));
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		drawText(g, goodsName == null ? "" : goodsName, 230, 560, 270, 3);

		// 小程序码
		g.drawImage(qrcode, 530, 520, 180, 180, null);
		g.dispose();
		return image;
	}

	/**
	 * Wraps by character rather than by word, so text without spaces still breaks; y is the first
	 * baseline and each later line sits one font height lower.
	 */
	private static void drawText(Graphics2D g, String text, int x, int y, int width, int maxLines) {
		FontMetrics metrics = g.getFontMetrics();
		int lineHeight = metrics.getHeight();
		StringBuilder line = new StringBuilder();
		int lines = 0;
		for (int i = 0; i < text.length() && lines < maxLines; i++) {
			char c = text.charAt(i);
			// When the next character would pass the width, the current line is drawn and that
			// character starts a new one; once three lines are drawn the loop stops and the rest
			// of the text is dropped.
			if (metrics.stringWidth(line.toString() + c) > width) {
				g.drawString(line.toString(), x, y + lines * lineHeight);
				lines++;
				line.setLength(0);
			}
			line.append(c);
		}
		if (lines < maxLines && line.length() > 0) {
			g.drawString(line.toString(), x, y + lines * lineHeight);
		}
	}
}
