/*
 * Base for the artifact-creation handlers that each subclass fits to one artifact group.
 * createArtifact fills the request's ValueMap with the ID, type, group code, table prefix, flags
 * and serialized YAML, and saves it through artifactService, which returns the repository URL. It
 * then runs gitOperation, where the subclass's initTemp builds the local repository before it is
 * pushed and deleted, and finally creates the Jenkins job and stores its URL. The values sit in
 * the thread-local from before the Git steps until the finally block. retryArtifact repeats the
 * Git and Jenkins steps for a stored artifact, using the handler that HandlerRegistor finds for
 * its group.
 */
package com.belvefen.template.handler;

import com.belvefen.gitserver.GitServiceException;
import com.belvefen.jenkins.service.JenkinsService;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.project.service.IArtifactService;
import com.belvefen.template.AbstractTemplateService;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.YamlService;
import com.belvefen.yaml.javabean.JavaYamlBean;
import com.belvefen.yaml.pagebean.PageYamlBean;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.TransportException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

public abstract class Handler extends AbstractTemplateService {

	@Autowired
	private IArtifactService artifactService;
	
	@Autowired
	private JenkinsService jenkinsService;
	
	@Autowired
	HandlerRegistor handlerRegistor;
	
	/**
	 * Subclass hooks run in a fixed order: initArtifactTypeAndArtifactID must come before
	 * getYamlBean, because the YAML bean reads artifactId from the map. Exceptions other than the
	 * two caught types propagate to the caller after the thread-local is cleared.
	 */
	public JsonObject createArtifact(ValueMap valueMap) throws Exception {
		JsonObject jsonObject = new JsonObject();
		try {
			//拼接artifactId 以及 设置artifactType
			initArtifactTypeAndArtifactID(valueMap);
			
			// The stored group code is what retryArtifact later passes to HandlerRegistor to find
			// this handler again.
			valueMap.setValue("artifactGroup", getArtifactGroupCode());
			//表前缀
			initTablePrefix(valueMap);
			
			valueMap.setValue("buildable", ArtifactBean.BUILDABLE_ENABLE);
			// The record starts as UENABLE, and updateArtifactBuildUrl switches it to ENABLE only
			// after the Jenkins job exists.
			valueMap.setValue("status", IArtifactService.UENABLE);

			//创建yaml配置
			YamlBean yamlBean = getYamlBean(valueMap);
			// yourconfig keeps the YAML text that retryArtifact parses back into a bean, and
			// buildFileName keeps the pipeline template path.
			valueMap.setValue("yourconfig", yamlBean.toString());
			valueMap.setValue("buildFileName", yamlBean.getPipeline_template());
			
			//添加到应用程序元数据表
			String htmlUrl = artifactService.addData(valueMap);
			
			//Git操作
			getThreadLocal().set(valueMap);
			// The thread-local must already hold valueMap here, since gitOperation hands it on to
			// the base service.
			gitOperation(valueMap.getValueAsString("groupId"), valueMap.getValueAsString("artifactId"), htmlUrl, yamlBean);
			
			//更新应用程序build url
			updateArtifactBuildUrl(new ArtifactBean(valueMap));
			jsonObject.setCode(JsonObject.SUCCESS.getCode());
			jsonObject.setData(htmlUrl);
		}catch (GitServiceException e) {
			jsonObject.setCode(JsonObject.FAIL.getCode());
			// A duplicate-key message from saving is reported as an existing ArtifactId, and any
			// other message is passed through as it is.
			if (e.getMessage().indexOf("Duplicate entry") > -1) {
				jsonObject.setMessage("ArtifactId已存在");
			}else {
				jsonObject.setMessage(e.getMessage());
			}
		}catch (TransportException e) {
			// Only the local working copy is removed; the row added by addData stays, so the user
			// can rebuild the repository through retryArtifact.
			super.deleteLocalRepos(valueMap.getValueAsString("artifactId"));
			jsonObject.setCode(JsonObject.FAIL.getCode());
			jsonObject.setMessage("Git网络操作超时，可返回列表选择「重新创建仓库」。");
		}finally {
			// Cleared whatever happened, so the pooled thread keeps no values of this request.
			super.getThreadLocal().set(null);
		}
		return jsonObject;
	}

	/**
	 * 表前缀，如果有"-"则替换为"_"
	 * @param valueMap
	 */
	private void initTablePrefix(ValueMap valueMap) {
		// Example: "my-app-x" becomes "my_app_x". A null, empty or dash-free prefix is left
		// untouched.
		String tablePrefix = valueMap.getValueAsString("tablePrefix");
		if (StringUtils.hasText(tablePrefix) && tablePrefix.indexOf("-") != -1) {
			tablePrefix = tablePrefix.replace("-", "_");
			valueMap.setValue("tablePrefix", tablePrefix);
		}
		
	}

	public abstract String getArtifactGroupCode();

	protected abstract void initArtifactTypeAndArtifactID(ValueMap valueMap);

	
	/**
	 * Returns the path of the local repository that initTemp built, or throws. The path string is
	 * taken after deleteLocalRepos has already removed that directory. Only TransportException
	 * triggers cleanup here, and it is rethrown so that callers can report the timeout.
	 */
	protected String gitOperation(String groupId, String artifactId, String htmlUrl, YamlBean yamlBean) throws GitAPIException, IOException, URISyntaxException {
		String filePath = ""; 
		try {
			// Gives the base service this handler's thread-local before initTemp and pushRepos
			// run.
			super.setThreadLocal(getThreadLocal());

			//下载模板并替换文本内容
			File artifactPath = initTemp(groupId, artifactId, yamlBean);
			
			//提交本地仓库并推送远程仓库
			super.pushRepos(artifactId, htmlUrl);
			
			//清理本地仓库
			super.deleteLocalRepos(artifactId);
			filePath = artifactPath.getPath();
		}catch (TransportException e) {
			super.deleteLocalRepos(artifactId);
			throw  e;
		}
		
		return filePath;
	}
	
	@Transactional
	protected void updateArtifactBuildUrl(ArtifactBean data) throws Exception {
		// ENABLE is set before the Jenkins call, but the status is only saved by updateData after
		// the job URL comes back. The job is a folder job named by artifactId under projectCode.
		data.setStatus(IArtifactService.ENABLE);
		String jobUrl = jenkinsService.createFolderJob(data.getProjectCode(),data.getArtifactId());
		data.setBuildUrl(jobUrl);
		artifactService.updateData(data);
	}

	protected abstract YamlBean getYamlBean(ValueMap valueMap) ;

	/**
	 * Rebuilds the repository for an existing artifact from its stored YAML. Only the Java, PC
	 * admin, PC consumer and wechat types get a bean, and other types pass a null bean on.
	 * Integer.valueOf throws if artifactType is not numeric. The handler reads the stored artifact
	 * as its thread-local values.
	 */
	public JsonObject retryArtifact(String artifactId) throws Exception {

		JsonObject jsonObject = new JsonObject();
		ArtifactBean artifactBean = artifactService.getData(artifactId);
		
		String artifactType = artifactBean.getArtifactType();
		YamlBean yamlBean = null;
		
		YamlService yamlService = new YamlService();
		String filePath = null;
		if (ArtifactBean.TYPE_JAVA.equals(Integer.valueOf(artifactType))) {
			yamlBean = yamlService.getYamlBean(artifactBean.getYourconfig(), JavaYamlBean.class);
		}else if (ArtifactBean.TYPE_PC_ADMIN.equals(Integer.valueOf(artifactType)) 
				|| ArtifactBean.TYPE_PC_CONSUMER.equals(Integer.valueOf(artifactType))
				|| ArtifactBean.TYPE_WECHAT.equals(Integer.valueOf(artifactType))
				) {
			yamlBean = yamlService.getYamlBean(artifactBean.getYourconfig(), PageYamlBean.class);
		}
		
		// The rebuild runs on the handler registered for the stored group, so that handler's
		// initTemp picks the template, whichever subclass received the call.
		Handler handler = handlerRegistor.getArtifactCode(artifactBean.getArtifactGroup());
		// The stored bean, rather than a ValueMap, fills the thread-local that gitOperation passes
		// on.
		handler.getThreadLocal().set(artifactBean);
		try {
			filePath = handler.gitOperation(artifactBean.getGroupId(), artifactBean.getArtifactId(), artifactBean.getHtmlUrl(), yamlBean);
			updateArtifactBuildUrl(artifactBean);
			artifactService.updateData(artifactBean);
			jsonObject.setData(filePath);
		} catch (TransportException e) {
			// gitOperation has already deleted the local copy on TransportException, and this call
			// repeats the cleanup.
			super.deleteLocalRepos(artifactBean.getArtifactId());
			jsonObject.setCode(JsonObject.FAIL.getCode());
			jsonObject.setMessage("Git网络操作超时，可返回列表选择「重新创建仓库」。");
		}catch (GitServiceException e) {
			super.deleteLocalRepos(artifactBean.getArtifactId());
			jsonObject.setCode(JsonObject.FAIL.getCode());
			jsonObject.setMessage(e.getMessage());
		}finally {
			handler.getThreadLocal().set(null);
		}
		return jsonObject;
	}

}
