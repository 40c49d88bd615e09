/*
 * Shared base for handlers that generate a new project from a template Git repository.
 * initLocalRepos clears the target directory, then clones or pulls the template into a cache
 * directory. It copies the template without .git directories, writes .yourconfig.yml from a
 * YamlBean, and calls the subclass replace() to rewrite placeholders. pushRepos later makes the
 * result a repository, pushes it to master and creates a branch. Every directory goes through
 * reposDir, which keeps names inside the configured local repos path.
 */
package com.belvefen.template;

import com.belvefen.git.properties.GitProperties;
import com.belvefen.git.properties.GitRepository;
import com.belvefen.git.service.GitOPService;
import com.belvefen.gitserver.GitServiceException;
import com.belvefen.properties.ProjectProperties;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.YamlService;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractTemplateService {

    private final Log log = LogFactory.getLog(getClass());

    @Autowired
    protected GitOPService gitOPService;
    @Autowired
    protected ProjectProperties projectProperties;

    @Autowired
    protected GitProperties gitProperties;

    @Autowired
    protected GitRepository gitRepository;

    /**
     * Per-thread values read by replace(). Callers must put a map here on the same thread before
     * initLocalRepos, and nothing in this class clears it afterwards.
     */
    private ThreadLocal<Map> threadLocal = new ThreadLocal<Map>();


    public ThreadLocal<Map> getThreadLocal() {
        return threadLocal;
    }

    public void setThreadLocal(ThreadLocal<Map> threadLocal) {
        this.threadLocal = threadLocal;
    }


    public abstract File initTemp(String groupId, String artifactId, YamlBean yamlBean) throws GitAPIException, IOException;

    /**
     * Called by initLocalRepos on the copied project, after .yourconfig.yml is written, so
     * placeholders are rewritten in place.
     */
    public abstract void replace(File artifactPath, String groupId, String artifactId) throws IOException;

    /**
     * Resolves name under localReposPath and rejects any name whose canonical path leaves that
     * base. For example, with base /data/repos the name ../etc canonicalizes to /data/etc and
     * throws IllegalArgumentException. An IOException from canonicalization is rethrown unchecked.
     */
    private File reposDir(String name) {
        String base = projectProperties.getLocalReposPath() + File.separator;
        File dir = new File(base + name);
        try {
            String basePath = new File(base).getCanonicalPath();
            // The trailing separator stops a sibling such as /data/repos2 from passing the prefix
            // check against /data/repos.
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            if (!dir.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("仓库路径无效: " + name);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public String pushRepos(String artifactId,String remoteRepose) throws GitAPIException, IOException, URISyntaxException {
        File artifactPath = reposDir(artifactId);
        gitOPService.initRepos(artifactPath.getAbsolutePath());
        // Each Git step must report the status string OK; anything else raises GitServiceException
        // and skips the later steps. A call that completes therefore always returns OK.
        String result = gitOPService.pushRepos(artifactPath.getAbsolutePath(), remoteRepose, "master");
        if(!"OK".equals(result)){
            throw new GitServiceException("push代码失败。status: " + result);
        }
        result = gitOPService.branchCreate(artifactPath.getAbsolutePath());
        if(!"OK".equals(result)){
            throw new GitServiceException("push代码失败。status: " + result);
        }
        return result;
    }


    /**
     * Returns the resolved path even when nothing existed, so initLocalRepos can use it as the
     * copy target.
     */
    public File deleteLocalRepos(String artifactId){
        File artifactPath = reposDir(artifactId);
        if (artifactPath.exists())
        {
            rm(artifactPath);
        }
        return artifactPath;
    }

    public void rm(File f) {
        if (!f.exists()) {
            System.out.println("file not found!");
            return;
        }
        // 此处进行递归，如果是文件调用delete()函数删除，如果是目录，先删除子文件。
        if (f.isFile()) {
            f.delete();
            return;
        }
        // Children go first because File.delete only removes a directory once it is empty.
        File[] dir = f.listFiles();
        for (File file : dir) {
            rm(file);
        }
        f.delete();
    }

    public File initLocalRepos(String groupId, String artifactId, String tempReposName, YamlBean yamlBean, String templateGitPath) throws GitAPIException, IOException {
        // The target is cleared first so files from an earlier run of the same artifactId don't
        // survive into the new copy.
        File artifactPath = deleteLocalRepos(artifactId);
        String localReposPath = projectProperties.getLocalReposPath() + File.separator + tempReposName;
        File localRepos = reposDir(tempReposName);
        // The template cache is cloned on first use and pulled on later uses.
        if(!localRepos.exists()){
            gitOPService.cloneRepos(templateGitPath,localReposPath);
        }else{
            gitOPService.pullRepos(localReposPath);
        }
        // The filter is applied at every depth, so any directory named .git is skipped and the
        // copy carries no template history.
        FileUtils.copyDirectory(localRepos, artifactPath, pathname -> {
            if (pathname.isDirectory() && pathname.getName().equals(".git")) {
                return false;
            }
            return true;
        });
        YamlService yamlService = new YamlService();
        yamlService.writerFile(artifactPath + File.separator + ".yourconfig.yml", yamlService.getYamlString(yamlBean));
        // replace works on the copy, never on the cache directory, so the cached template keeps
        // its placeholders for the next project.
        replace(artifactPath, groupId, artifactId);
        return artifactPath;
    }

    protected void waitExtFile(File artifact){

    }

    /**
     * Polls every 500 ms with no timeout: first for .gitignore, then for pom.xml, then the
     * subclass hook. An interrupt ends the wait and stays set on the thread.
     */
    protected void waitingFile(File artifact){
        // 等待远程加载
        File file = new File(artifact.getAbsolutePath() + File.separator + ".gitignore");
        while (!file.exists()) {
            try {
                Thread.sleep(500);
                log.info(" wait file " + file.getPath());
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // 等待脚手架加载
        File pomFile = new File(artifact.getAbsolutePath() + File.separator + "pom.xml");
        // The first loop leaves the interrupt flag set, so the first sleep here throws at once and
        // one interrupt ends both waits.
        while (!pomFile.exists()) {
            try {
                Thread.sleep(500);
                log.info(" wait file " + pomFile.getPath());
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        waitExtFile(artifact);
    }

    /**
     * Blocks until webapp/pom.xml and then service/pom.xml exist, polling every 500 ms with no
     * timeout. As in waitingFile, one interrupt ends both loops.
     */
    protected void waitFileForJava(File artifact){
        File file = new File(artifact.getAbsolutePath() + File.separator + "webapp" + File.separator + "pom.xml");
        while (!file.exists()) {
            try {
                Thread.sleep(500);
                log.info(" wait file " + file.getPath());
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        File servicePom = new File(artifact.getAbsolutePath() + File.separator + "service" + File.separator + "pom.xml");
        while (!servicePom.exists()) {
            try {
                Thread.sleep(500);
                log.info(" wait file " + servicePom.getPath());
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }
        }
    }

    /**
     * srcStr is a regular expression and replaceStr a replacement pattern. So the dot in com.demo
     * also matches comXdemo, a $ in replaceStr is read as a group reference, and a null replaceStr
     * throws NullPointerException.
     */
    protected void replacTextContent(String path, String srcStr, String replaceStr) throws IOException {
        File file = new File(path);
        // 内存流, 作为临时流
        CharArrayWriter tempStream = new CharArrayWriter();
        // 替换; the reader is closed when the block ends, on an error too
        try (BufferedReader bufIn = new BufferedReader(new FileReader(file))) {
            String line = null;
            // Every line read, the last included, is written back followed by the system line
            // separator. This normalizes line endings and gives a file without a final newline
            // one.
            while ((line = bufIn.readLine()) != null) {
                // 替换每行中, 符合条件的字符串
                line = line.replaceAll(srcStr, replaceStr);
                // 将该行写入内存
                tempStream.write(line);
                // 添加换行符
                tempStream.append(System.getProperty("line.separator"));
            }
        }
        // 将内存中的流 写入 文件
        try (FileWriter out = new FileWriter(file)) {
            // The file is reopened only after the reader has closed, and FileWriter truncates it
            // before the buffered content is written back.
            tempStream.writeTo(out);
        }
    }
}
