/*
 * Accepts a file path for crawling only when neither a JavaFileMatcher nor its parent
 * JavaControllerMatcher ignores it; both are built fresh on every call.
 */
package com.belvefen.project.service.matcher;

import org.springframework.stereotype.Service;

@Service
public class FileMatcherService {

    /**
     * 文件筛选
     * @param filePath 文件绝对路径
     * @return 返回true 表示文件满足爬取条件，false则为不满足
     */
    public boolean fileMatcher(String filePath){
        JavaControllerMatcher javaControllerMatcher = new JavaControllerMatcher();
        JavaFileMatcher javaFileMatcher=new JavaFileMatcher();
        javaFileMatcher.setSuperFilter(javaControllerMatcher);
        return javaFileMatcher.fileMatcher(filePath);
    }
}
