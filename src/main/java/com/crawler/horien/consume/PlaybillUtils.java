/*
 * Builds a poster by drawing the background at its own size and then placing the cover, the mini
 * program code and the avatar at sizes and positions derived from the background width.
 */
package com.crawler.horien.consume;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.image.BufferedImage;

/**
 * 门店活动宣传海报：在海报底图上方画活动封面，底部左侧画分享者圆形头像，右侧画小程序码
 */
public class PlaybillUtils {

	public static BufferedImage generate(BufferedImage playbill, BufferedImage cover, BufferedImage qrcode,
			BufferedImage avatar) {
		int width = playbill.getWidth();
		int height = playbill.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(playbill, 0, 0, width, height, null);

		// For example, a 750-pixel-wide poster gives a 60-pixel margin, a 630x354 cover, a
		// 187-pixel code and a 105-pixel avatar.
		int margin = width * 8 / 100;

		// 活动封面，宽度撑满边距内，16:9
		int coverWidth = width - margin * 2;
		g.drawImage(cover, margin, margin, coverWidth, coverWidth * 9 / 16, null);

		// 小程序码
		int qrSize = width / 4;
		int qrY = height - margin - qrSize;
		g.drawImage(qrcode, width - margin - qrSize, qrY, qrSize, qrSize, null);

		// 圆形头像，与小程序码垂直居中对齐
		int avatarSize = width * 14 / 100;
		// With those sizes, avatarY is qrY plus (187 - 105) / 2, which is 41.
		int avatarY = qrY + (qrSize - avatarSize) / 2;
		// Clipping to a circle makes the square avatar draw round; the clip is cleared afterwards
		// so later drawing is not clipped.
		g.setClip(new Ellipse2D.Double(margin, avatarY, avatarSize, avatarSize));
		g.drawImage(avatar, margin, avatarY, avatarSize, avatarSize, null);
		g.setClip(null);
		g.dispose();
		return image;
	}
}
