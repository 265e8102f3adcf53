// Stand-in for the maker's uploaded-image helper: reads the upload, scales it, names the stored file.
package com.crawler.res.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class Image {

	private BufferedImage image;

	/** ImageIO format name of the upload (jpeg, png, gif, bmp) */
	private final String format;

	private final String fileName;

	private final String fullName;

	/**
	 * @throws IOException when the upload is not an image
	 */
	public Image(CommonsMultipartFile multipartFile) throws IOException {
		try (InputStream in = multipartFile.getInputStream();
				ImageInputStream stream = ImageIO.createImageInputStream(in)) {
			Iterator<ImageReader> readers = stream == null ? null : ImageIO.getImageReaders(stream);
			if (readers == null || !readers.hasNext()) {
				throw new IOException("the upload is not an image");
			}
			ImageReader reader = readers.next();
			try {
				reader.setInput(stream);
				this.format = reader.getFormatName().toLowerCase();
				this.image = reader.read(0);
			} finally {
				reader.dispose();
			}
		}
		String extension = "jpeg".equals(format) ? "jpg" : format;
		this.fileName = UUID.randomUUID().toString().replace("-", "") + "." + extension;
		this.fullName = "images/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + fileName;
	}

	/** name of the stored file, e.g. 3f2a....jpg */
	public String getFileName() {
		return fileName;
	}

	/** key of the stored file: images/yyyyMMdd/ and the file name */
	public String getFullName() {
		return fullName;
	}

	/**
	 * The image scaled down (never up, aspect kept) to fit width and height (0: no bound), in its own format,
	 * made smaller still until it has at most limitSize bytes (0: no bound).
	 */
	public ByteArrayOutputStream resize(int width, int height, int limitSize) throws IOException {
		double scale = 1.0;
		if (width > 0 && image.getWidth() > width) {
			scale = Math.min(scale, (double) width / image.getWidth());
		}
		if (height > 0 && image.getHeight() > height) {
			scale = Math.min(scale, (double) height / image.getHeight());
		}
		ByteArrayOutputStream out = encode(scale);
		while (limitSize > 0 && out.size() > limitSize && image.getWidth() * scale > 1 && image.getHeight() * scale > 1) {
			scale *= Math.min(0.9, Math.sqrt((double) limitSize / out.size()));
			out = encode(scale);
		}
		return out;
	}

	/** Lets go of the decoded pixels; this stand-in keeps no temporary file */
	public void removeTemp() {
		if (image != null) {
			image.flush();
			image = null;
		}
	}

	private ByteArrayOutputStream encode(double scale) throws IOException {
		int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
		// JPEG and BMP have no alpha channel
		boolean opaque = "jpeg".equals(format) || "bmp".equals(format);
		BufferedImage target = new BufferedImage(w, h, opaque ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = target.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g.drawImage(image, 0, 0, w, h, null);
		} finally {
			g.dispose();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!ImageIO.write(target, format, out)) {
			throw new IOException("no writer for " + format);
		}
		return out;
	}
}
