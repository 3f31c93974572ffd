package com.badlogic.gdx.backends.android;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;

/**
 * Stand-in for the GPU and the GL surface: a GL20 that draws nothing and counts the indices that
 * glDrawElements draws and the glDrawArrays calls, and a Graphics with GL20, the surface size and
 * the host's fixed frame time as its raw delta.
 */
public class Gpu implements InvocationHandler {
	public final GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, this);
	public final Graphics graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] { Graphics.class }, this);
	public int width, height;
	public float frameTime;
	public int drawnIndices, drawnArrays;
	private int ids;

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		final String name = method.getName();
		if (name.equals("glDrawElements")) {
			drawnIndices += (Integer) args[1];
		} else if (name.equals("glDrawArrays")) {
			drawnArrays++;
		} else if (name.startsWith("glGen") && args.length == 2) {
			final IntBuffer handles = (IntBuffer) args[1];
			for (int i = 0; i < (Integer) args[0]; i++) handles.put(handles.position() + i, ++ids);
		} else if (name.startsWith("glCreate")) {
			return ++ids;
		} else if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
			// Compiling and linking succeed; the programs report no active attributes or uniforms.
			final int pname = (Integer) args[1];
			((IntBuffer) args[2]).put(0, (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) ? 1 : 0);
		} else if (name.equals("isGL20Available")) {
			return true;
		} else if (name.equals("getGL20") || name.equals("getGLCommon")) {
			return gl;
		} else if (name.equals("getRawDeltaTime") || name.equals("getDeltaTime")) {
			return frameTime;
		} else if (name.equals("getWidth")) {
			return width;
		} else if (name.equals("getHeight")) {
			return height;
		}
		final Class<?> type = method.getReturnType();
		// All other calls do nothing and return zero, false or null, where a real GL driver would
		// act and report state.
		return (type.isPrimitive() && type != void.class) ? Array.get(Array.newInstance(type, 1), 0) : null;
	}
}
