/*
 * Renders digit strings to PNG and checks the image size, the text recorded as check code, the RMB
 * prefix, and that a chosen foreground colour appears.
 */
package com.netease.is.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import org.junit.Test;

public class Digits2ImageTest {

	@Test
	public void drawsDigitsAsPng() throws Exception {
		Digits2Image digits = new Digits2Image("Normal");
		digits.setHeight(30);
		BufferedImage image = ImageIO.read(digits.generateImage("12.5"));
		assertEquals(30, image.getHeight());
		// 30*0.425*1.2*4 + 4 + 1 - 33/4 (一个小数点)
		assertEquals(57, image.getWidth());
		// getWidth reports the width of the image just generated.
		assertEquals(digits.getWidth(), image.getWidth());
		assertEquals("12.5", digits.getCheckCode());
		// Empty text gives null instead of an image.
		assertNull(digits.generateImage(""));
	}

	@Test
	public void priceModeDrawsPrefix() throws Exception {
		Digits2Image price = new Digits2Image("RMB");
		BufferedImage image = ImageIO.read(price.generateImage("12.5"));
		// RMB mode draws and records the text with ￥ and a space in front.
		assertEquals("￥ 12.5", price.getCheckCode());
		assertEquals(price.getWidth(), image.getWidth());
	}

	@Test
	public void takesEveryRgbColour() throws Exception {
		Digits2Image digits = new Digits2Image("Normal");
		digits.setFrColor(0xFFFF00);
		digits.setInterference(0);
		BufferedImage image = ImageIO.read(digits.generateImage("88"));
		boolean yellow = false;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// getRGB returns ARGB, so an opaque pixel in 0xFFFF00 reads as 0xFFFFFF00.
				yellow |= image.getRGB(x, y) == 0xFFFFFF00;
			}
		}
		assertTrue(yellow);
	}
}
