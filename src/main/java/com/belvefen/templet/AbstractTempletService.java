/*
 * Builds a new project directory from a git template and publishes it. initLocalRepos deletes any
 * earlier copy, clones or pulls the template into a cache folder under the local repos path, and
 * copies it out with cp. It then strips the copied .git, writes .yourconfig.yml and calls the
 * subclass replace hook to rewrite names. pushRepos later initialises a fresh repository there and
 * pushes it. Both entry points resolve the directory through resolveArtifactPath.
 */
package com.belvefen.templet;

import com.belvefen.ProjectProperties;
import com.belvefen.git.service.GitOPService;
import com.belvefen.gitee.GiteeException;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.YamlService;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractTempletService{

    private final Log log = LogFactory.getLog(this.getClass());

    @Autowired
    GitOPService gitOPService;

    @Autowired
    ProjectProperties projectProperties;


    /**
     * Per-thread Map that subclasses read inside replace, such as the dependency values used by
     * ElmsJavaTempletService; it must be set on the same thread before initLocalRepos runs.
     */
    private ThreadLocal<Map> threadLocal = new ThreadLocal<>();

    public ThreadLocal<Map> getThreadLocal() {
        return threadLocal;
    }

    public void setThreadLocal(ThreadLocal<Map> threadLocal) {
        this.threadLocal = threadLocal;
    }

    public abstract File initTemp(String groupId,String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException;



    public abstract void replace(File artifactPath,  String groupId,String artifactId) throws IOException;

    /**
     * Steps run in order: a repository is initialised in the artifact directory, pushed to
     * remoteRepose, then a branch is created. Any status other than "OK" stops with
     * GiteeException, so a normal return is always "OK".
     */
    public  String pushRepos(String artifactId,String remoteRepose) throws GitAPIException, IOException,URISyntaxException {
        File artifactPath = resolveArtifactPath(artifactId);
        gitOPService.initRepos(artifactPath.getAbsolutePath());
        String result = gitOPService.pushRepos(artifactPath.getAbsolutePath(),remoteRepose);
        if(!"OK".equals(result)){
            throw  new GiteeException("push代码失败。status: "+result);
        }
        result = gitOPService.branchCreate(artifactPath.getAbsolutePath());
        if(!"OK".equals(result)) {
            throw  new GiteeException("push代码失败。status: "+result);
        }
        return result;
    }

    public File deleteLocalRepos(String artifactId) {

        File artifactPath = resolveArtifactPath(artifactId);

        if (artifactPath.exists()) {
            rm(artifactPath);
        }

        return artifactPath;
    }

    /**
     * Joins artifactId onto the local repos path and, after normalising, rejects any result
     * outside that base or equal to it: "shop-order" is accepted, while "../other" and "" throw
     * IllegalArgumentException.
     */
    private File resolveArtifactPath(String artifactId) {
        String baseDir = projectProperties.getLocalReposPath() + File.separator;
        Path basePath = new File(baseDir).toPath().toAbsolutePath().normalize();
        File artifactPath = new File(baseDir + artifactId);
        Path resolved = artifactPath.toPath().toAbsolutePath().normalize();
        if (!resolved.startsWith(basePath) || resolved.equals(basePath)) {
            throw new IllegalArgumentException("Invalid artifactId: " + artifactId);
        }
        return artifactPath;
    }

    /**
     * 逐级递减删除文件或者文件夹
     * @param f
     */
    public void rm(File f){
        if (!f.exists()){ //判断文件或文件夹是否存在
            System.out.println("file not found!");
            return;
        }
        if (f.isFile()){
            f.delete();
            return;
        }
        File[] dir=f.listFiles(); //如果是文件夹，则返回该文件夹下的所用文件或者文件夹
        for (File file : dir){ //遍历文件夹的所有文件
            rm(file); //迭代思想
        }
        f.delete(); //如果f是空的文件夹被执行删除
    }


    public File initLocalRepos(String groupId, String artifactId,String tempReposName, YamlBean yamlBean,String templetGitPath) throws GitAPIException, IOException {

        // The destination is cleared first because cp -r into an existing directory would nest the
        // template inside it instead of creating it as the copy.
        File artifactPath = deleteLocalRepos(artifactId);

        String localReposPath =projectProperties.getLocalReposPath()+File.separator+tempReposName;
        File localRepos = new File(localReposPath);

        String[] cmd = {"cp", "-r", localReposPath, artifactPath.getAbsolutePath()};
        // Clones only when the cache folder is missing; once it exists only a pull runs and
        // templetGitPath is not read.
        if(!localRepos.exists()){
            gitOPService.cloneRepos(templetGitPath,localReposPath);
        }else{
            gitOPService.pullRepos(localReposPath);
        }

        Process copy = Runtime.getRuntime().exec(cmd);

        File file = new File(artifactPath.getAbsolutePath()+ File.separator+".gitignore");

        // exec does not wait for cp; this polls every 500 ms until cp has ended, so the whole
        // template is copied, and a failed cp is reported.
        while (copy.isAlive()){
            try {
                Thread.sleep(500);
                log.info(" wait file "+file.getPath());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException("cp interrupted: " + localReposPath);
            }
        }
        if (copy.exitValue() != 0) {
            throw new IOException("cp failed: " + localReposPath);
        }
        // The copy carries the template cache's .git folder; removing it lets pushRepos start a
        // new repository for the artifact.
        rm(new File(artifactPath.getAbsoluteFile()+"/.git"));



        YamlService yamlService = new YamlService();
        yamlService.writerFile(artifactPath+ File.separator+".yourconfig.yml",yamlService.getYamlString(yamlBean));
        replace(artifactPath,groupId,artifactId);
        return artifactPath;
    }

    protected void replacTextContent(String path,String srcStr,String replaceStr) throws IOException {
        File file =new File(path);
        FileReader in = new FileReader(file);
        BufferedReader bufIn = new BufferedReader(in);
        // 内存流, 作为临时流
        CharArrayWriter tempStream = new CharArrayWriter();
        // 替换
        String line = null;
        // srcStr is a regular expression, so "com.demo" also matches text such as "comXdemo", and
        // $ or \ in replaceStr are treated specially. Lines are rejoined with the system line
        // separator, including one after the last line.
        while ( (line= bufIn.readLine()) != null) {
            line=line.replaceAll(srcStr, replaceStr);
            // 将该行写入内存
            tempStream.write(line);
            // 添加换行符
            tempStream.append(System.getProperty("line.separator"));
        }
        bufIn.close();
        // 将内存中的流 写入 文件
        FileWriter out = new FileWriter(file);
        tempStream.writeTo(out);
        out.close();
    }


}
