/*
 * Spring bean that turns the ms-boot template repository into a new multi-module Java service.
 * initArtifactTypeAndArtifactID derives the artifact id and stores projectCode, serviceName,
 * tablePrefix and the namespace list in fields. getYamlBean, replace and waitApplicationFile rely
 * on that step, so it must run first on the same instance. replace rewrites the pom files and one
 * application file per namespace, filling in middleware connection settings looked up by project
 * code. The fields keep only the values of the most recent call.
 */
package com.belvefen.template.handler;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.middleware.service.IMiddlewareService;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.project.service.IProjectMiddlewareService;
import com.belvefen.project.service.ProjectMiddlewareBean;
import com.belvefen.properties.DeployEnv;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.javabean.JavaYamlBean;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Component
public class MsBootHandler extends Handler {

    public static final Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;
    /**
     * Group code returned by getArtifactGroupCode and passed to initLocalRepos; subclasses declare
     * their own CODE, which hides this one rather than replacing it.
     */
    private static String CODE = "ms-boot";

    @Override
    public String getArtifactGroupCode() {
        return CODE;
    }

    private final Log log = LogFactory.getLog(getClass());

    //项目code
    protected String projectCode;
    //微服务名字
    protected String serviceName;
    //表前缀
    protected String tablePrefix;
    //部署环境（namespace），另加 prod 与 local
    private List<String> namespaces;

    @Autowired
    private IProjectMiddlewareService projectMiddlewareService;

    //获取项目中间件
    private Map<String, List<ProjectMiddlewareBean>> getProjectMiddlewar(){
        // The map is keyed by namespace name, since replace looks entries up with each env string;
        // projectCode must already be set.
        return projectMiddlewareService.listDataByProjectCode(this.projectCode);
    }

    @Override
    protected void initArtifactTypeAndArtifactID(ValueMap valueMap) {
        // Example: projectCode shop and serivceName order give artifactId shop-order; the key is
        // read under the spelling serivceName.
        valueMap.setValue("artifactId", valueMap.getValueAsString("projectCode")+"-"+valueMap.getValueAsString("serivceName"));
        valueMap.setValue("artifactType", ARTIFACT_TYPT);
        this.projectCode = valueMap.getValueAsString("projectCode");
        this.serviceName = valueMap.getValueAsString("serivceName");
        this.tablePrefix = valueMap.getValueAsString("tablePrefix");
        List<DeployEnv> deployEnvs = this.projectProperties.getDeployEnvs();
        // Each deploy env contributes its namespace, then prod and local are appended, so dev and
        // test give [dev, test, prod, local]; replace and waitApplicationFile walk this list in
        // that order.
        this.namespaces = deployEnvs.stream().map(item -> item.getNamespaces()).collect(Collectors.toList());
        this.namespaces.add("prod");
        this.namespaces.add("local");
    }

    @Override
    protected YamlBean getYamlBean(ValueMap valueMap) {
        JavaYamlBean javaYamlBean = new JavaYamlBean();
        javaYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
        javaYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
        javaYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
        // With jenkinsVersion 2 the pipeline template becomes springboot_2/jenkinsfile.
        javaYamlBean.setPipeline_template("springboot_"+valueMap.getValueAsString("jenkinsVersion")+"/jenkinsfile");
        // artifactId is read back from the map, so initArtifactTypeAndArtifactID must have stored
        // it first; it also names the persistence subpath.
        javaYamlBean.getK8s().getPersistence().setSubpath(valueMap.getValueAsString("artifactId"));
        // A blank value leaves the bean's default; otherwise Boolean.valueOf makes only a
        // case-insensitive true enable persistence.
        if(StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))){
            javaYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }
        return javaYamlBean;
    }

    @Override
    public File initTemp(String groupId,String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException {
        return initLocalRepos(groupId,artifactId, CODE,javaYamlBean, gitRepository.getMsBootTemplateGitPath());
    }

    @Override
    public void replace(File artifactPath,String groupId, String artifactId) throws IOException {
        // Fetched once before the loop; its per-namespace lists supply the middleware values for
        // each application file.
        Map<String, List<ProjectMiddlewareBean>> projectMiddlewar = this.getProjectMiddlewar();

        // In each module pom the token project-demo becomes artifactId and com.demo becomes
        // groupId.
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","com.demo",groupId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"service/pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"service/pom.xml","com.demo",groupId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","com.demo",groupId);

        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","com.demo",groupId);

        // Hyphens become underscores for the database name, e.g. projectCode my-shop gives
        // my_shop.
        String dbName = this.projectCode;
        dbName = dbName.replace("-","_");
        for (String  env:this.namespaces) {
            String applicationPath  ;
            // local maps to the base application.yml, every other namespace to
            // application-<env>.yml, e.g. dev to application-dev.yml.
            if(env.equals("local")){
                applicationPath = artifactPath.getAbsolutePath()+File.separator+"webapp/src/main/resources"+File.separator+"application.yml";
            }else {
                applicationPath = artifactPath.getAbsolutePath()+File.separator+"webapp/src/main/resources"+File.separator+"application-"+env+".yml";
            }
            // DBprojectCode must be replaced before projectCode, which is a substring of it and
            // would otherwise consume it and leave DB followed by the raw code.
            replacTextContent(applicationPath,"DBprojectCode",dbName);
            replacTextContent(applicationPath,"project-demo",artifactId);
            replacTextContent(applicationPath,"projectCode",this.projectCode);
            replacTextContent(applicationPath,"serviceName",this.serviceName);
            replacTextContent(applicationPath,"tablePrefix",this.tablePrefix);


            List<ProjectMiddlewareBean> projectMiddlewareBeans = projectMiddlewar.get(env);

            // A namespace with no middleware entries, null or empty, keeps its connection tokens
            // unchanged.
            if(!CollectionUtils.isEmpty(projectMiddlewareBeans)){
                // Beans whose type matches none of the three branches are skipped.
                for (ProjectMiddlewareBean projectMiddlewareBean : projectMiddlewareBeans) {
                    if(projectMiddlewareBean.getType().equals(IMiddlewareService.TYPE_DATABASE)){
                        // Without a port the host alone is written; host db1 and port 3306 give
                        // db1:3306.
                        if(ObjectUtils.isEmpty(projectMiddlewareBean.getPort())){
                            replacTextContent(applicationPath,"databaseurl",projectMiddlewareBean.getHost());
                        }else {
                            replacTextContent(applicationPath,"databaseurl",projectMiddlewareBean.getHost()+":"+projectMiddlewareBean.getPort());
                        }
                        replacTextContent(applicationPath,"databaseUserName",projectMiddlewareBean.getUsername());
                        replacTextContent(applicationPath,"databasePassword",projectMiddlewareBean.getPassword());
                    }else if(projectMiddlewareBean.getType().equals(IMiddlewareService.TYPE_REDIS)){
                        replacTextContent(applicationPath,"redisHost",projectMiddlewareBean.getHost());
                        // The literal text 6379 is the token swapped for the configured port, as
                        // 5672 is in the next branch.
                        replacTextContent(applicationPath,"6379",projectMiddlewareBean.getPort());
                        replacTextContent(applicationPath,"redisPassword",projectMiddlewareBean.getPassword());
                        // The SSL flag is written as true only when isSsl equals
                        // IMiddlewareService.ENABLE, otherwise false.
                        replacTextContent(applicationPath,"redisSSl",projectMiddlewareBean.getIsSsl().equals(IMiddlewareService.ENABLE)?"true":"false");
                    }else if(projectMiddlewareBean.getType().equals(IMiddlewareService.TYPE_RABBITMQ)){
                        replacTextContent(applicationPath,"rabbitmqHost",projectMiddlewareBean.getHost());
                        replacTextContent(applicationPath,"5672",projectMiddlewareBean.getPort());
                        replacTextContent(applicationPath,"mqUserName",projectMiddlewareBean.getUsername());
                        replacTextContent(applicationPath,"mqPassword",projectMiddlewareBean.getPassword());
                    }
                }
            }
        }
    }

    @Override
    protected void waitExtFile(File artifact) {
        // Java files first, then one application file per namespace, the same set replace edits.
        super.waitFileForJava(artifact);
        this.waitApplicationFile(artifact);
    }

    private void waitApplicationFile(File artifact) {
        for (String  env:this.namespaces) {
            String applicationPath  ;
            if(env.equals("local")){
                applicationPath = artifact.getAbsolutePath()+File.separator+"webapp/src/main/resources"+File.separator+"application.yml";
            }else {
                applicationPath = artifact.getAbsolutePath()+File.separator+"webapp/src/main/resources"+File.separator+"application-"+env+".yml";
            }
            // Blocks until each file appears; the paths are built exactly as in replace.
            sleepWait(new File(applicationPath));
        }
    }

    /**
     * Polls every 500 ms and blocks until the file exists, with no time limit. An interrupt stops
     * the loop and stays set on the thread.
     */
    protected void sleepWait(File file) {
        while (!file.exists()) {
            try {
                Thread.sleep(500);
                log.info(" wait file " + file.getPath());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }
}
