/*
 * Gateway variant of MsBootHandler: it keeps the inherited artifact id, yaml and application-file
 * handling, but clones the gateway template under group code ms-gateway.
 */
package com.belvefen.template.handler;

import com.belvefen.project.service.ArtifactBean;
import com.belvefen.yaml.YamlBean;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Component;

@Component
public class MsGatewayHandler extends MsBootHandler {

    public static final Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;
    private static String CODE = "ms-gateway";

    @Override
    public String getArtifactGroupCode() {
        return CODE;
    }


    @Override
    public File initTemp(String groupId,String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException {
        return initLocalRepos(groupId,artifactId, CODE,javaYamlBean, gitRepository.getMsGatewayTemplateGitPath());
    }

    @Override
    public void replace(File artifactPath, String groupId, String artifactId) throws IOException {
        super.replace(artifactPath, groupId, artifactId);
        // The script is optional; when it is absent only the inherited replacements apply, and
        // projectCode comes from the inherited init step.
        String applicationPath = artifactPath.getAbsolutePath()+File.separator+"webapp/src/main/resources/script/mysql/db/V202107261553__PR-1_init_gateway_tables_mysql.sql";
        File file = new File(applicationPath);
        if(file.exists()){
            replacTextContent(applicationPath,"projectCode",this.projectCode);
        }
    }
}
