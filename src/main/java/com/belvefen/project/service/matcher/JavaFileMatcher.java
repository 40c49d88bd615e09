/*
 * Ignores a path when any ignoreFile pattern matches it: a name containing Custom directly inside
 * a custom directory, or anything below domain/service. The loop returns at the first matching
 * pattern.
 */
package com.belvefen.project.service.matcher;

import org.springframework.util.AntPathMatcher;

public class JavaFileMatcher extends FileMatcherFilter {

    // 忽视的文件目录
    private String[] ignoreFile = new String[]{
            "**/custom/*Custom*",
            "**/domain/service/**"
    };


    @Override
    public void setSuperFilter(FileMatcherFilter fileMatcher) {
        superFilter=fileMatcher;
    }

    @Override
    public boolean match(String filePath) {
        AntPathMatcher antPathMatcher = new AntPathMatcher();
        for (String file : ignoreFile) {
            if(antPathMatcher.match(file, filePath)){
                return true;
            }
        }

        return false;
    }
}
