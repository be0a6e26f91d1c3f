package com.ibm.smarts.model.common.content;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleCodec {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(ModuleCodec.class);
	
	private ModuleCodec() {
		
	}

	/**
	 * 
	 * read the input string. Try to treat it as a ZIP entry first. 
	 * If ZIP entry is not found, we try to decode the value using base64 decoder
	 * 
	 * @param value the input string
	 */
	public static InputStream getDecodedInputStream(String value) throws UnsupportedEncodingException {
		InputStream stream = null;
		if (value != null) {
			byte[] valueBytes = value.getBytes("UTF-8");
			// Only strings made wholly of base64 characters are decoded; anything else goes
			// straight to the plain fallback.
			if(Base64.isArrayByteBase64(valueBytes)) {
				stream = createZipStream(Base64.decodeBase64(valueBytes));
				// if null == stream, we did not find an entry. Treat it as a 
				// base64 encoded string.
				if(null == stream) {
					// The bytes are decoded again because the failed zip attempt has closed its
					// own stream over the first copy.
					stream = new ByteArrayInputStream(Base64.decodeBase64(valueBytes));	
				}
			}
			// it may be just plain UTF-8 string. Fall back
			if(stream == null) {
				stream = new ByteArrayInputStream(value.getBytes("UTF-8"));
			}
		}
		
		// Null input gives a null stream.
		return stream;
    }
	
	/**
	 * 
	 * constructs the zip input stream for the base64 decoded byte array
	 * 
	 * @param decodedBase64 base64 decoded byte array
	 * @return the zip stream positioned at its first entry, or null if there is none
	 */
	private static ZipInputStream createZipStream(byte[] decodedBase64) {
		
		ByteArrayInputStream byteInputStream = new ByteArrayInputStream(decodedBase64);
		// The caller reads only the first entry's content from the returned stream and owns
		// closing it.
		ZipInputStream zipInputStream = new ZipInputStream(byteInputStream);

		try {
			ZipEntry zipEntry = zipInputStream.getNextEntry();
			if(zipEntry == null) {
				LOGGER.warn("failed to get the ZIP entry, content not in base64 encoded zipped format");
				// return null
			} else {
				return zipInputStream; 
			}
		} catch (IOException e) {
			LOGGER.error("failed to get the ZIP entry or close the ZIP input stream", e);
		} 
		
		// Both the no-entry and the IOException paths close the stream here before returning null.
		try {
			// if reach here, has to close the open zip stream and return
			zipInputStream.close();
		} catch (IOException e) {
			LOGGER.error("failed to close ZIP input stream", e);
		}
		
		return null;
	}
	
}
