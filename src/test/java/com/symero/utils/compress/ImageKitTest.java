/*
 * Checks that ImageKit.compress re-encodes an image at a chosen quality without changing its size,
 * leaves no files in the ImageIO cache directory, and rejects a quality outside the valid range.
 */
package com.symero.utils.compress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageKitTest {

	@Test
	void lowerQualityGivesFewerBytesOfTheSameSize(@TempDir File cacheDirectory) throws Exception {

		// The cache directory is global ImageIO state, so pointing it at a fresh temporary folder
		// lets the check below see any cache files that compress leaves behind.
		ImageIO.setCacheDirectory(cacheDirectory);

		BufferedImage bi = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);

		// A fixed seed gives the same noise on every run, and noisy pixels make the JPEG size
		// depend strongly on quality.
		Random random = new Random(1);

		for (int x = 0; x < bi.getWidth(); x++)
			for (int y = 0; y < bi.getHeight(); y++)
				bi.setRGB(x, y, random.nextInt(0xffffff));

		byte[] high = ImageKit.compress(bi, 0.9f, "jpg");

		byte[] low = ImageKit.compress(bi, 0.1f, "jpg");

		assertTrue(low.length < high.length);

		BufferedImage read = ImageIO.read(new ByteArrayInputStream(low));

		assertEquals(64, read.getWidth());

		assertEquals(48, read.getHeight());

		assertEquals(0, cacheDirectory.list().length);

		// This resets the global setting so that later code does not use a folder that JUnit
		// deletes.
		ImageIO.setCacheDirectory(null);

		assertEquals("INVALID_QUALITY", assertThrows(IllegalArgumentException.class, () -> ImageKit.compress(bi, 1.5f, "jpg")).getMessage());

	}

}
