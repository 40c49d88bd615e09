package com.belvefen.project.service.handler;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HandlerRegistor {
    @Autowired
    private List<Handler> handlerList;

    /**
     * Returns the first handler whose getArtifactGroupCode equals the given name, or null if none
     * does.
     */
    public Handler getArtifactCode(String artifactGroupCode) throws NoSuchFieldException, IllegalAccessException {
        for (int i = 0; i < handlerList.size(); i++){
            Handler handler = handlerList.get(i);
            Object groupCode = handler.getArtifactGroupCode();
            if(artifactGroupCode.equals(groupCode)){
                return handler;
            }
        }
        return null;
    }
}
