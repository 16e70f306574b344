/*
 * Converts objects to and from bytes with standard Java serialization, the format the cache layer
 * uses for values and the messages use for bodies.
 */
package com.prirotor.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Java序列化工具类，null进null出
 */
public class SerializeUtils {

	public static byte[] serialize(Object object) {
		if (object == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(bos)) {
			// The whole object graph must be Serializable, or NotSerializableException becomes the
			// RuntimeException below.
			oos.writeObject(object);
		} catch (IOException e) {
			throw new RuntimeException("序列化对象出错：" + object.getClass().getName(), e);
		}
		// Read only after the stream is closed, so its buffered data has been flushed into bos.
		return bos.toByteArray();
	}

	public static Object deserialize(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException("反序列化对象出错", e);
		}
	}
}
