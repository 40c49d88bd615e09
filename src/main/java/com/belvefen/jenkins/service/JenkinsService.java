package com.belvefen.jenkins.service;

import com.offbytwo.jenkins.model.Job;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

/**
 * @description: Jenkins服务接口
 **/
public interface JenkinsService {

    /**
     * 初始化Jenkins客户端
     */
    void getJenkinsServer() throws URISyntaxException;

    /**
     * 创建文件夹（一个项目为一个文件夹）
     * @param projectCode
     * @throws IOException
     */
    void createFolder(String projectCode) throws IOException;

    /**
     * 创建项目JOB
     * @param projectCode
     * @return
     * @throws IOException
     */
    String createFolderJob(String projectCode,String jobName) throws IOException;

    /**
     * 获取文件夹里的jobs
     *
     * @param jobsName
     * @param projectCode
     * @return
     * @throws IOException
     */
    Map<String, Job> getFolderJobs(String jobsName,String projectCode) throws IOException;

    /**
     * 与jenkins通信，获取项目的Job信息
     *
     * @param projectCode 项目标识
     * @param jobName     job名
     * @param branch      分支
     */
    Job getFolderJobs(String projectCode, String jobName, String branch) throws IOException;

    /**
     * 禁用jenkins的job
     * @param projectCode
     * @param jobName
     * @throws IOException
     */
    void disableJob(String projectCode, String jobName) throws IOException;


    /**
     * 执行构建
     *
     * @param projectCode 项目标识
     * @param jobName     job名
     * @param branch      分支
     * @param param       构建参数
     * @return
     * @throws IOException
     */
    int buildJob(String projectCode, String jobName, String branch, Map<String, String> param) throws IOException;

    /**
     * 手动刷新任务
     * @param projectCode
     * @param branch
     * @throws IOException
     */
    void refresh(String projectCode, String branch) throws IOException;

    /**
     * Stops build number buildNumber of jobName inside the projectCode/branch folder and returns
     * the text the client's Build.Stop gives back.
     */
    String stopJob(String projectCode, String jobName, String branch, Integer buildNumber) throws IOException;

    /**
     * 查看构建任务日志
     * @param projectCode
     * @param branch
     * @return
     * @throws IOException
     */
    String viewJobLogs(String projectCode, String jobName, String branch, Integer buildNumber) throws IOException;

    /**
     * 获取jekinks版本
     * @return
     */
    String getVersion();
}
