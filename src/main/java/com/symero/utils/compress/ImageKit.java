/*
 * Re-encodes a BufferedImage as a byte array in a named format at an explicit compression quality
 * from 0.0 to 1.0. It uses the first ImageIO writer for that format and writes to an in-memory
 * stream.
 */
package com.symero.utils.compress;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public final class ImageKit {

	public static final byte[] compress(BufferedImage bi, float quality, String formatName) throws Exception {

		byte[] reval = null;

		if (null == bi) {

			throw new IllegalArgumentException("BUFFERED_IMAGE_IS_EMPTY");

		} else if (0.0f > quality || 1.0f < quality) {

			throw new IllegalArgumentException("INVALID_QUALITY");

		} else {

			ByteArrayOutputStream baos = null;

			ImageWriter iw = null;

			ImageOutputStream ios = null;

			try {

				baos = new ByteArrayOutputStream();

				// Takes the first registered writer; next() throws NoSuchElementException when no
				// writer handles formatName.
				iw = ImageIO.getImageWritersByFormatName(formatName).next();

				ImageWriteParam iwp = iw.getDefaultWriteParam();

				iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);

				iwp.setCompressionQuality(quality);

				ios = ImageIO.createImageOutputStream(baos);

				iw.setOutput(ios);

				iw.write(null, new IIOImage(bi, null, null), iwp);

				// The writer is detached and the stream flushed before the bytes are copied, so
				// the array holds the complete encoded output.
				iw.setOutput(null);

				ios.flush();

				reval = baos.toByteArray();

			} finally {

				// Releases the writer and both streams on every path, including when encoding
				// throws.
				if (null != iw)
					iw.dispose();

				if (null != ios)
					ios.close();

				if (null != baos)
					baos.close();

			}

		}

		return reval;

	}

}
