package com.belvefen.project.service.matcher;

import org.springframework.util.ObjectUtils;

/**
 * Base for two-level path filters. match returns true when a path is ignored; superFilter holds
 * the second level.
 */
public abstract class FileMatcherFilter {

    protected FileMatcherFilter superFilter;

    /**
     * 设置父的文件匹配
     * @param fileMatcher 父的文件匹配
     */
    abstract void setSuperFilter(FileMatcherFilter fileMatcher);

    /**
     * 匹配文件路径
     * @param filePath 文件路径
     * @return 返回true代表该文件被忽略
     */
    abstract boolean match(String filePath);

    /**
     * 文件爬取两级过滤
     * @param file 文件绝对路径
     * @return true 表示文件未被两级过滤忽略
     */
    public boolean fileMatcher(String file){
        // A path passes only if this level does not ignore it and superFilter is set and also does
        // not ignore it. Without superFilter the result is false.
        if(match(file)){
            return false;
        }
        if(!ObjectUtils.isEmpty(superFilter)){
            return !superFilter.match(file);
        }
        return false;
    }


}
