/*
 * Base class for the handlers that create a source repository for an artifact. createArtifact
 * calls the subclass hooks to fill the ValueMap and build a YamlBean, saves the artifact,
 * generates and pushes files through the subclass's template service, then creates a Jenkins
 * folder job and marks the artifact enabled. retryArtifact runs the git and Jenkins steps again
 * for a stored artifact, using the handler registered for that artifact's group. The values for
 * the current request pass to the template service through a per-thread map, which is cleared in a
 * finally block.
 */
package com.belvefen.project.service.handler;

import com.belvefen.gitee.GiteeException;
import com.belvefen.jenkins.service.JenkinsService;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.project.service.IArtifactService;
import com.belvefen.templet.AbstractTempletService;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.YamlService;
import com.belvefen.yaml.javabean.JavaYamlBean;
import com.belvefen.yaml.pagebean.PageYamlBean;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.TransportException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public abstract class Handler {
    @Autowired
    private IArtifactService artifactService;
    @Autowired
    private JenkinsService jenkinsService;
    @Autowired
    HandlerRegistor handlerRegistor;

    /**
     * One ThreadLocal per handler bean. createArtifact stores a ValueMap in it and retryArtifact
     * stores an ArtifactBean, so both types must be assignable to Map.
     */
    private ThreadLocal<Map> threadLocal = new ThreadLocal();

    public ThreadLocal<Map> getThreadLocal() {
        return threadLocal;
    }

    /**
     * 返回TempletService
     *
     * @return
     */
    abstract protected AbstractTempletService getTempletService();

    /**
     * 创建仓库   1、初始化仓库类型和仓库ID 2、获取仓库分组Code 3、生成YamlBean并写入ValueMap   4、保存artifact
     * 5、初始化本地仓库、提交并推送至码云仓库  6、创建jenkins任务并更新artifact状态
     *
     * @param valueMap
     * @return
     * @throws Exception
     */
    public JsonObject createArtifact(ValueMap valueMap) throws Exception {
        JsonObject jsonObject = new JsonObject();
        // The order matters: artifactId must exist before getYamlBean reads it, and addData must
        // run before the git steps because it supplies the htmlUrl they push to. The status is
        // saved as UENABLE first and changed to ENABLE only after the Jenkins job is created.
        try {
            //初始化仓库名称 /仓库类型
            initArtifactTypeAndArtifactID(valueMap);
            //获取仓库组名
            valueMap.setValue("artifactGroup", getArtifactGroupCode());
            //设置创建状态
            valueMap.setValue("buildable", ArtifactBean.BUILDABLE_ENABLE);
            //设置仓库状态
            valueMap.setValue("status", IArtifactService.UENABLE);
            //获取yml
            YamlBean yamlBean = getYamlBean(valueMap);
            //记录仓库配置yaml
            valueMap.setValue("yourconfig", yamlBean.toString());
            //记录yaml模板名称
            valueMap.setValue("buildFileName", yamlBean.getPipeline_template());
            //创建仓库
            String htmlUrl = artifactService.addData(valueMap);
            //初始化本地仓库并推送
            getThreadLocal().set(valueMap);
            // The ValueMap is placed in the thread-local before gitOperation, which hands the same
            // ThreadLocal to the template service.
            gitOperation(valueMap.getValueAsString("groupId"), valueMap.getValueAsString("artifactId"), htmlUrl, yamlBean);

            //更新Artifact状态
            updateArtifactBuildUrl(new ArtifactBean(valueMap));

            jsonObject.setCode(JsonObject.SUCCESS.getCode());
            jsonObject.setData(htmlUrl);
        } catch (GiteeException e) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            // A "Duplicate entry" message is reported as an existing ArtifactId. Exceptions other
            // than these two propagate after the threadLocal is cleared.
            if (e.getMessage().indexOf("Duplicate entry") > -1) {
                jsonObject.setMessage("ArtifactId已存在");
            } else {
                jsonObject.setMessage(e.getMessage());
            }
        } catch (TransportException e) {
            getTempletService().deleteLocalRepos(valueMap.getValueAsString("artifactId"));
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("Git网络操作超时，可返回列表选择「重新创建仓库」。");
        } finally {
            //清空threadLocal
            getThreadLocal().set(null);
        }
        // Returns FAIL with a message for Gitee and transport errors. Any other exception
        // propagates instead of becoming a JsonObject.
        return jsonObject;
    }

    protected abstract String getArtifactGroupCode();

    protected abstract void initArtifactTypeAndArtifactID( ValueMap valueMap);

    /**
     * 提交并推送至码云仓库
     *
     * @param groupId
     * @param artifactId
     * @param htmlUrl
     * @param yamlBean
     * @throws GitAPIException
     * @throws IOException
     * @throws URISyntaxException
     */
    protected String gitOperation(String groupId, String artifactId, String htmlUrl, YamlBean yamlBean) throws GitAPIException, IOException, URISyntaxException {
        // filePath stays empty unless generation, push and local delete all succeed.
        String filePath = "";
        try {
            // The template service receives this handler's ThreadLocal object, so it reads the
            // values that the caller stored for this thread.
            getTempletService().setThreadLocal(getThreadLocal());
            File file = getTempletService().initTemp(groupId, artifactId, yamlBean);
            getTempletService().pushRepos(artifactId, htmlUrl);
            getTempletService().deleteLocalRepos(artifactId);
            filePath = file.getPath();
        } catch (TransportException e) {
            getTempletService().deleteLocalRepos(artifactId);
            throw e;
        }
        return filePath;
    }

    /**
     * 更新artifact状态，创建jenkins任务并记录其url
     *
     * @throws Exception
     */
    @Transactional
    private void updateArtifactBuildUrl(ArtifactBean artifactBean) throws Exception {
        // Status and build URL are set on the bean and written together by one updateData call. If
        // createFolderJob throws, updateData is not reached and the stored status remains the one
        // saved earlier.
        artifactBean.setStatus(IArtifactService.ENABLE);
        String jobUrl = jenkinsService.createFolderJob(artifactBean.getProjectCode(), artifactBean.getArtifactId());
        artifactBean.setBuildUrl(jobUrl);
        this.artifactService.updateData(artifactBean);
    }

    /**
     * 获取artifact的config文件
     *
     * @param valueMap
     * @return
     */
    abstract protected YamlBean getYamlBean(ValueMap valueMap);

    /**
     * 更新artifact，重新创建仓库，  1、获取仓库实体 2、获取仓库类型，及HandlerRegistor对应的Handler 3、提交并推送至码云仓库 4、更新artifact状态
     *
     * @return
     * @throws Exception
     */
    public JsonObject retryArtifact(String artifactId) throws Exception {
        JsonObject jsonObject = new JsonObject();
        // Retry rebuilds the YamlBean from the stored yourconfig text rather than from form
        // values.
        ArtifactBean artifactBean = this.artifactService.getData(artifactId);
        String artifactType = artifactBean.getArtifactType();
        YamlService yamlService = new YamlService();
        YamlBean yamlBean = null;
        String filePath = null;
        // artifactType must parse as an integer, else NumberFormatException. Other types, such as
        // TYPE_ANDROID, leave yamlBean null, and it is passed on as null.
        if (ArtifactBean.TYPE_JAVA.equals(Integer.valueOf(artifactType))) {
            yamlBean = yamlService.getYamlBean(artifactBean.getYourconfig(), JavaYamlBean.class);
        } else if (ArtifactBean.TYPE_PC_ADMIN.equals(Integer.valueOf(artifactType)) || ArtifactBean.TYPE_PC_CONSUMER.equals(Integer.valueOf(artifactType))
                || ArtifactBean.TYPE_WECHAT.equals(Integer.valueOf(artifactType))) {
            yamlBean = yamlService.getYamlBean(artifactBean.getYourconfig(), PageYamlBean.class);
        }
        // getArtifactCode returns null for an unknown group, and that leads to a
        // NullPointerException on the next line.
        Handler handler = handlerRegistor.getArtifactCode(artifactBean.getArtifactGroup());
        // The template service reads the stored artifact as its thread-local values.
        handler.getThreadLocal().set(artifactBean);

        try {
            // The git step runs on the handler registered for the artifact's group. The Jenkins
            // update and the cleanup in the catch blocks use this handler's own services.
            filePath = handler.gitOperation(artifactBean.getGroupId(), artifactBean.getArtifactId(), artifactBean.getHtmlUrl(), yamlBean);
            updateArtifactBuildUrl(artifactBean);
            this.artifactService.updateData(artifactBean);
            jsonObject.setData(filePath);
        } catch (TransportException e) {
            getTempletService().deleteLocalRepos(artifactBean.getArtifactId());
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("Git网络操作超时，可返回列表选择「重新创建仓库」。");
        } catch (GiteeException e) {
            getTempletService().deleteLocalRepos(artifactBean.getArtifactId());
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage(e.getMessage());
        } finally {
            handler.getThreadLocal().set(null);
        }
        return jsonObject;
    }
}
