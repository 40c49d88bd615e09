package com.belvefen.project.service.matcher;

import org.springframework.util.AntPathMatcher;

public class JavaControllerMatcher extends FileMatcherFilter{

    // 忽视的文件目录
    private String[] ignoreFile = new String[]{
            "**/web/*"
    };

    // controller层文件
    private String genController = "**/web/**GenController*";


    @Override
    public void setSuperFilter(FileMatcherFilter fileMatcher) {
        superFilter=fileMatcher;
    }

    /**
     * Files directly inside a web directory are ignored unless the name contains GenController.
     * For example x/web/UserController.java is ignored and x/web/UserGenController.java is kept.
     */
    @Override
    public boolean match(String filePath) {
        AntPathMatcher antPathMatcher = new AntPathMatcher();
        for (String file : ignoreFile) {
            if(antPathMatcher.match(file, filePath)){
                if(antPathMatcher.match(genController, filePath)){
                    return false;
                }else {
                    return true;
                }
            }
        }

        // Paths outside every ignore pattern are never ignored by this level.
        return false;
    }
}
