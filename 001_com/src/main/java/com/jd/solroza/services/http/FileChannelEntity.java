/*
 * Request entity that sends only the bytes from a given offset to the end of a file, copying them
 * through NIO channels in 1024-byte chunks.
 */
package com.jd.solroza.services.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.WritableByteChannel;

import org.apache.http.entity.FileEntity;

class FileChannelEntity extends FileEntity {
	private long position;

	public FileChannelEntity(File file, String contentType, Long position) {
		super(file, contentType);
		this.position = position;
	}

	@Override
	public long getContentLength() {
		// Reports only the remaining bytes: a 5000-byte file with position 2000 gives a length of
		// 3000.
		return this.file.length() - position;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		if (outstream == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}
		FileChannel inChannel = new FileInputStream(this.file).getChannel();
		WritableByteChannel outChannel = Channels.newChannel(outstream);
		try {
			// Seeks past the skipped prefix before copying, so the data sent matches
			// getContentLength.
			inChannel.position(position);
			ByteBuffer bb = ByteBuffer.allocate(1024);
			while (inChannel.read(bb) != -1) {
				bb.flip();
				outChannel.write(bb);
				bb.clear();
			}
		} finally {
			inChannel.close();
			// Closing the wrapping channel also closes outstream itself.
			outChannel.close();
		}
	}
}
