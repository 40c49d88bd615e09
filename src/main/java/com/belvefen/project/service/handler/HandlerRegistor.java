package com.belvefen.project.service.handler;

import java.lang.reflect.Field;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HandlerRegistor {
    @Autowired
    private List<Handler> handlerList;

    /**
     * Returns the first handler whose ARTIFACT_CODE equals the given name, or null if none does.
     * Each handler class must declare that field itself, or this throws NoSuchFieldException. The
     * field must be static, because the object passed to get is ignored only for static fields.
     */
    public Handler getArtifactCode(String pipelineTemplateName) throws NoSuchFieldException, IllegalAccessException {
        for (int i = 0; i < handlerList.size(); i++){
            Handler handler = handlerList.get(i);
            Field artifact_code = handler.getClass().getDeclaredField("ARTIFACT_CODE");
            Object artifaceCode = artifact_code.get(artifact_code);
            if(pipelineTemplateName.equals(artifaceCode)){
                return handler;
            }
        }
        return null;
    }
}
