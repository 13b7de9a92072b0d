/*
 * Reads serialized server messages and resolves a class only when its name begins with one of the
 * ALLOWED prefixes. Any other class name makes readObject fail with InvalidClassException, and
 * that class is never resolved.
 */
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

	/** 消息 bean 的包，以及其字段和应答用到的 JDK 值、集合和日期类型（数据库给出的日期可能是 java.sql.Timestamp） */
	private static final List<String> ALLOWED = Arrays.asList("com.vallelor.carwasher.bean.",
			"com.vallelor.carwasher.bridge.bean.", "org.valleLor.server.common.", "java.lang.", "java.util.",
			"java.math.", "java.sql.Timestamp", "java.sql.Date", "[B");

	public BeanObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		String name = desc.getName();
		for (String allowed : ALLOWED) {
			// This is a plain prefix match, so "java.util." admits every class under that package
			// and "[B" admits byte arrays.
			if (name.startsWith(allowed)) {
				return super.resolveClass(desc);
			}
		}
		throw new InvalidClassException(name, "not a message class");
	}
}
