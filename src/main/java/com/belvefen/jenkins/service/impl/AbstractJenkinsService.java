/*
 * Maps project codes, job names and branch names onto Jenkins folder URLs and drives a Jenkins
 * client through them. New jobs are copied from a template job's XML with placeholders filled in,
 * and builds are started, stopped, read or disabled inside the folder named after the project.
 * Every method uses the single jenkinsServer field, so getJenkinsServer must have run, through
 * @PostConstruct, before any other call. Nested folders are addressed by joining the configured
 * Jenkins URL with "/job/<projectCode>/job/<branch>" segments.
 */
package com.belvefen.jenkins.service.impl;

import com.belvefen.jenkins.service.JenkinsService;
import com.belvefen.properties.ProjectProperties;
import com.offbytwo.jenkins.JenkinsServer;
import com.offbytwo.jenkins.helper.JenkinsVersion;
import com.offbytwo.jenkins.model.Build;
import com.offbytwo.jenkins.model.FolderJob;
import com.offbytwo.jenkins.model.Job;
import com.offbytwo.jenkins.model.JobWithDetails;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;

/**
 * Wraps one JenkinsServer client, built by getJenkinsServer when the bean is made. Subclasses
 * supply the git domain and the credentials id of their git server.
 */
public abstract class AbstractJenkinsService implements JenkinsService {


    private final Log log =  LogFactory.getLog(getClass());

    @Autowired
    private ProjectProperties projectProperties;


    /**
     * Null until getJenkinsServer runs; every other method dereferences it without a check.
     */
    private JenkinsServer jenkinsServer;




    public abstract String getGitDomain();

    public abstract String getCredentialsId();

    /**
     * String.replace swaps every literal occurrence, not a regex match, so each GIT_DOMAIN
     * placeholder in the template gets the subclass's domain.
     */
    protected String replaceGitDomain(String replace) {
        return replace.replace("GIT_DOMAIN", getGitDomain());
    }

    /**
     * Every "codingplatform" becomes the project code, including when it sits inside a longer
     * word, which is why createFolderJob handles "codingplatform-service" before calling this.
     */
    protected String replaceProjectCode(String replace, String projectCode) {
        return replace.replace("codingplatform", projectCode);
    }

    /**
     * The client's constructor does not connect, so the bean is made even when Jenkins is down.
     */
    @PostConstruct
    @Override
    public void getJenkinsServer() throws URISyntaxException {
        // A malformed Jenkins URL throws URISyntaxException here, which fails creation of the
        // bean.
        jenkinsServer = new JenkinsServer(new URI(projectProperties.getJenkinsURL()), projectProperties.getJenkinsUserName(), projectProperties.getJenkinsPassword());
        // The isRunning result is only logged; a false value does not stop startup.
        log.info("Is jenkins Running ?  --->"+jenkinsServer.isRunning());
    }

    /**
     * 创建文件夹
     * @param projectCode
     * @throws IOException
     */
    @Override
    public void createFolder(String projectCode) throws IOException {
        // Creates a top-level folder named after the project; createFolderJob later looks up that
        // same folder by name, so this must run first for each project.
        jenkinsServer.createFolder(projectCode);
    }

    /**
     * 创建项目JOB
     * @param projectCode
     * @return
     * @throws IOException
     */
    @Override
    public String createFolderJob(String projectCode,String jobName) throws IOException {
        //获取模版配置
        String pipelineTempletXml = jenkinsServer.getJobXml(projectProperties.getPipelineTemplet());
        //将模版中的服务名改为job名
        String replace = pipelineTempletXml.replace("codingplatform-service", jobName);
        // Order matters: with jobName "api" and projectCode "shop", "codingplatform-service" first
        // becomes "api"; if the project code were swapped first it would become "shop-service" and
        // the job name would never be applied.
        replace = replaceGitDomain(replace);
        //获取模版中的项目名改为项目实际名字
        replace = replaceProjectCode(replace, projectCode);
        replace = replace.replace("CREDENTIALS_ID", getCredentialsId());
        // The project folder is fetched as a job only to get its URL, which anchors the FolderJob
        // that the new job is created under.
        JobWithDetails folderJob = jenkinsServer.getJob(projectCode);
        FolderJob folder = new FolderJob(projectCode, folderJob.getUrl());
        jenkinsServer.createJob(folder, jobName, replace);
        // The new job is read back from Jenkins so that the returned URL is the one Jenkins
        // reports.
        return jenkinsServer.getJob(folder,jobName).getUrl();
    }

    /**
     * 获取文件夹job
     * @param jobsName
     * @param projectCode
     * @return
     * @throws IOException
     */
    @Override
    public Map<String, Job> getFolderJobs(String jobsName,String projectCode) throws IOException {
        // Example: projectCode "shop" and jobsName "dev" give "<jenkinsURL>/job/shop/job/dev", and
        // the jobs listed are the ones inside that nested folder.
        String jobUrl = projectProperties.getJenkinsURL() +"/job/"+projectCode+"/job/"+jobsName;
        log.info("getFolderJobs===>"+jobUrl);
        FolderJob jobFolder = new FolderJob(jobsName, jobUrl);
        //获取job列表
        return jenkinsServer.getJobs(jobFolder);
    }

    @Override
    public Job getFolderJobs(String projectCode, String jobName,String branch) throws IOException {
        // Same path pattern with the branch as the inner folder, but it returns the single job
        // named jobName; stopJob and viewJobLogs locate jobs through this overload.
        String jobUrl = projectProperties.getJenkinsURL() +"/job/"+projectCode+"/job/"+branch;
        FolderJob jobFolder = new FolderJob(branch, jobUrl);
        return jenkinsServer.getJob(jobFolder, jobName);
    }
    @Override
    public void disableJob(String projectCode, String jobName) throws IOException {
        // The client disables top-level jobs only, so the job inside the project folder is
        // disabled through its own URL.
        JobWithDetails job = jenkinsServer.getJob(new FolderJob(projectCode, projectProperties.getJenkinsURL() + "/job/" + projectCode), jobName);
        // The action name is appended directly to the job URL, so that URL must end in a slash for
        // the request to reach the job's disable endpoint.
        job.getClient().post(job.getUrl() + "disable");
    }

    /**
     * 执行代码构建
     * @param projectCode 项目标识
     * @param jobName     job名
     * @param branch      分支
     * @param buildParam  构建参数
     * @return
     * @throws IOException
     */
    @Override
    public int buildJob(String projectCode, String jobName, String branch, Map<String, String> buildParam) throws IOException {
        String jobUrl = projectProperties.getJenkinsURL() +"/job/"+projectCode+"/job/"+branch;
        FolderJob jobFolder = new FolderJob(branch, jobUrl);
        //获取job
        JobWithDetails job = jenkinsServer.getJob(jobFolder, jobName);
        //job为空
        if (ObjectUtils.isEmpty(job)) {
            log.error("获取jobFolder为空： projectCode："+projectCode+" artifactId:"+branch);
            throw new IOException("未找到构建任务：" + jobUrl + "/job/" + jobName);
        }
        //执行构建
        job.build(buildParam);
        // The number comes from the job details fetched before the build was triggered, so it is
        // the next build number Jenkins reported at that moment; callers can pass it to stopJob or
        // viewJobLogs.
        return job.getNextBuildNumber();
    }

    @Override
    public void refresh(String projectCode, String branch) throws IOException {
        // Unlike buildJob, this goes only one folder deep, and the branch is the job name inside
        // the project folder; it starts a build with no parameters and does not check for a
        // missing job.
        String jobUrl = projectProperties.getJenkinsURL() +"/job/"+projectCode;
        FolderJob jobFolder = new FolderJob(projectCode, jobUrl);
        JobWithDetails job = jenkinsServer.getJob(jobFolder, branch);
        job.build();
    }

    /**
     * 停止构建任务
     */
    @Override
    public String stopJob(String projectCode, String jobName, String branch, Integer buildNumber) throws IOException {
        Job job = getFolderJobs(projectCode, jobName, branch);
        Build buildByNumber = job.details().getBuildByNumber(buildNumber);
        // A build number Jenkins does not know about is reported as an IOException rather than
        // returned as null.
        if (ObjectUtils.isEmpty(buildByNumber)) {
            throw new IOException("未找到构建：" + buildNumber);
        }
        return buildByNumber.Stop();
    }

    /**
     * 查看构建日志
     * @param projectCode
     * @param jobName
     * @param branch
     * @param buildNumber
     * @return
     * @throws IOException
     */
    @Override
    public String viewJobLogs(String projectCode, String jobName, String branch, Integer buildNumber) throws IOException {
        // Unlike stopJob, a missing job or build yields null instead of an exception.
        Job job = getFolderJobs(projectCode, jobName, branch);
        if (!ObjectUtils.isEmpty(job)) {
            Build buildByNumber = job.details().getBuildByNumber(buildNumber);
            if (!ObjectUtils.isEmpty(buildByNumber)) {
                // Returns the console output in its HTML form, not as plain text.
                return  buildByNumber.details().getConsoleOutputHtml();
            }
        }
        return null;
    }

    @Override
    public String getVersion() {
        JenkinsVersion version = jenkinsServer.getVersion();
        return version.toString();
    }
}
