/*
 * Finds a Handler bean by group code: each injected handler is asked for its code by reflection,
 * and the first exact match is returned, or null if none matches.
 */
package com.belvefen.template.handler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HandlerRegistor {
	
	@Autowired
	private List<Handler> handlerList;

	public Handler getArtifactCode(String artifactGroupCode) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		
		Method method = null;
		String groupCode = "";
		for (int i = 0; i < handlerList.size(); i++) {
			Handler handler = handlerList.get(i);
			// getDeclaredMethod looks only in the handler's own class, so every handler must
			// declare getArtifactGroupCode itself, or NoSuchMethodException is thrown.
			method = handler.getClass().getDeclaredMethod("getArtifactGroupCode");
			groupCode = (String) method.invoke(handler);
			if (artifactGroupCode.equals(groupCode)) {
				return handler;
			}
		}
		return null;
	}
}
