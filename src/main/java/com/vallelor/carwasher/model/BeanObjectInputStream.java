package com.vallelor.carwasher.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.List;

/**
 * 读取服务器消息的对象流：只接受消息 bean 及其字段和应答用到的 JDK 类型，其他类一律拒绝
 */
public class BeanObjectInputStream extends ObjectInputStream {

	private static final List<String> JDK_CLASSES = Arrays.asList("java.lang.String", "java.lang.Boolean",
			"java.lang.Number", "java.lang.Integer", "java.lang.Long", "java.util.ArrayList", "java.util.Date", "[B");

	public BeanObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String name = desc.getName();
		if (!JDK_CLASSES.contains(name) && !name.startsWith("com.vallelor.carwasher.bean.")
				&& !name.startsWith("com.vallelor.carwasher.bridge.bean.") && !name.startsWith("org.valleLor.server.common.")) {
			throw new InvalidClassException(name, "not a message class");
		}
		return super.resolveClass(desc);
	}
}
