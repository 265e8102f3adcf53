/*
 * Drives /upload with multipart bodies built by hand and checks the stored file on disk, then
 * checks the token from /qiniu/uptoken. An image is expected to be scaled to a width of 1080
 * unless a width of 0 is given, and it is written under the directory in qiniu.local.dir, at the
 * url's path after the configured qiniu.domain. The answer reports url, width, height and size.
 */
package com.crawler.horien.acct;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.startsWith;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.crawler.horien.WebTestBase;
import com.crawler.waf.config.WafProperties;
import com.jayway.jsonpath.JsonPath;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.springframework.test.web.servlet.ResultActions;

/**
 * A20: image upload kept by the Qiniu stand-in, and the upload token.
 */
public class UploadTest extends WebTestBase {

	private static final String BOUNDARY = "acct-boundary";

	/**
	 * A newly created TYPE_INT_RGB image has all pixels black, so only the size varies between
	 * calls.
	 */
	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** A multipart body as a browser sends it, so that the program's own multipart resolver reads it. */
	private ResultActions upload(String query, byte[] file) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each part opens with two dashes, the boundary and CRLF, and its headers end at an empty
		// line. The body closes with the boundary followed by two dashes. The request's
		// Content-Type carries the same boundary, without which the body cannot be split into
		// parts.
		body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		body.write(file);
		body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return mvc.perform(post("/upload" + query).contentType("multipart/form-data; boundary=" + BOUNDARY).content(body.toByteArray()));
	}

	/**
	 * Trailing slashes are stripped from the domain, then the domain and the slash after it are
	 * cut from the url. Example: domain "cdn/" becomes "cdn", and url "cdn/images/a.png" maps to
	 * "images/a.png" under the local directory.
	 */
	private static File stored(String url) {
		String domain = WafProperties.getProperty("qiniu.domain").replaceAll("/+$", "");
		return new File(WafProperties.getProperty("qiniu.local.dir"), url.substring(domain.length() + 1));
	}

	@Test
	public void uploadScalesAndKeepsImage() throws Exception {
		// A 2000 by 1000 image scaled to width 1080 keeps its ratio: 1080 * 1000 / 2000 = 540.
		String answer = upload("?showInfo=true", png(2000, 1000)).andExpect(status().isOk())
				.andExpect(jsonPath("$.url", startsWith(WafProperties.getProperty("qiniu.domain") + "/images/")))
				.andExpect(jsonPath("$.width", is(1080))).andExpect(jsonPath("$.height", is(540)))
				.andReturn().getResponse().getContentAsString();
		File file = stored((String) JsonPath.read(answer, "$.url"));
		assertTrue(file.isFile());
		assertEquals(1080, ImageIO.read(file).getWidth());
		// The reported size must equal the stored file's length, so it is the size of the scaled
		// bytes, not of the bytes sent.
		assertEquals(((Number) JsonPath.read(answer, "$.size")).longValue(), file.length());
		// The stored files are deleted so that the local directory does not grow across runs.
		file.delete();

		// width 0 keeps the bytes as sent
		byte[] original = png(300, 200);
		String url = JsonPath.read(upload("?width=0", original).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), "$.url");
		File kept = stored(url);
		// The stored bytes must match the original exactly, so width 0 skips re-encoding as well
		// as scaling.
		assertArrayEquals(original, Files.readAllBytes(kept.toPath()));
		kept.delete();
	}

	@Test
	public void uploadToken() throws Exception {
		String token = JsonPath.read(mvc.perform(get("/qiniu/uptoken")).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString(), "$.value");
		// The token is split on colons: the first part must be the access key, and the third part
		// is URL-safe Base64 of a JSON policy whose scope must name the bucket. The second part is
		// not checked.
		String[] parts = token.split(":");
		assertEquals(WafProperties.getProperty("qiniu.access_key"), parts[0]);
		String policy = new String(java.util.Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8);
		assertTrue(policy.contains("\"scope\":\"" + WafProperties.getProperty("qiniu.bucket") + "\""));
	}
}
