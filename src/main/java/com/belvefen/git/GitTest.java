/*
 * Runs a fixed sequence of JGit operations against hard-coded local paths and remotes, for manual
 * use through main. main calls only gitInit. gitInit makes the directory a repository, commits
 * everything in it, adds origin and pushes master. It then rebuilds a local PR-1 branch and pushes
 * that too. setupRepo and checkoutBranchToLocal are separate entry points that share the same path
 * and credential constants.
 */
package com.belvefen.git;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.internal.storage.file.FileRepository;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

public class GitTest {
    public static final String LOCALPATH = "/Users/demo/project/project_code/codeplatform/repos/";
    public static final String LOCALGITFILE = "/Users/demo/project/project_code/codeplatform/repos/.git";
    public static final String REMOTEREPOURI = "https://git.example/demo-team/demo-project.git";
    /**
     * Credentials come from the GIT_USER and GIT_PASSWORD environment variables when the class
     * loads, and are null when those are unset.
     */
    public static final String USER = System.getenv("GIT_USER");
    public static final String PASSWORD = System.getenv("GIT_PASSWORD");

    public static final String HOST = "172.16.124.101";

    public static void main(String[] args) {
        gitInit();

    }

    /**
     * Clones master of REMOTEREPOURI into LOCALPATH and closes the repository at once; any
     * exception is swallowed and only changes which message is returned.
     */
    public static String setupRepo() {
        String msg = "";
        try {
            Git.cloneRepository()
                    .setURI(REMOTEREPOURI)
                    .setCredentialsProvider(new UsernamePasswordCredentialsProvider(USER, PASSWORD))
                    .setBranch("master")
                    .setDirectory(new File(LOCALPATH))
                    .call().close();
            msg = "git init success！";

        } catch (Exception e) {
            msg = "git已经初始化！";
        }
        return msg;
    }

    /**
     * Returns true only when the checkout finishes without an IOException or GitAPIException;
     * those are printed rather than thrown.
     */
    public static boolean checkoutBranchToLocal() {
        boolean resultFlag = false;
        try (Git git = new Git(new FileRepository(LOCALGITFILE))) {
            git.checkout().call();
            resultFlag = true;
        } catch (IOException | GitAPIException e) {
            e.printStackTrace();
        }
        Git.init();
        return resultFlag;
    }

    public static void gitInit(){
        String dir = "/Users/demo/project/project_code/codeplatform/repos";
        File file = new File(dir);
        // The first resource creates or reinitializes the repository and the second reopens it
        // through its .git directory; both are closed when the block ends.
        try (Git git = Git.init().setDirectory(file).call(); Git git1 = Git.open(new File(dir + "/.git"))) {
            git1.getRepository().getWorkTree().getCanonicalPath();
            String pagePath = file.getCanonicalPath();
            pagePath=pagePath.replace(File.separatorChar, '/');
            if (pagePath.startsWith("/")){
                pagePath=pagePath.substring(1);
            }
            git1.add().addFilepattern(".").call();
            // setAll also stages removals of tracked files, which the add of "." before it does
            // not stage.
            git1.commit().setAll(true)
                    .setMessage("后台自动上传备注").call();
            git1.remoteAdd()
                    .setName("origin")
                    .setUri(new URIish("https://git.example/demo-user/demo-repo.git"))
                    .call();
            Iterable<PushResult> list=git1.push().setRemote("origin").add("master")
                    .setCredentialsProvider(new UsernamePasswordCredentialsProvider(USER, PASSWORD)).call();
            if (list!=null){
                for (PushResult pr:list){
                    System.out.println(pr.getRemoteUpdate("refs/heads/master").getStatus());
                    System.out.println(pr.getMessages());
                }
            }

            // Recreate branch PR-1 and push it
            List<Ref> refs = git1.branchList().call();
            // branchList returns local branches only; an existing PR-1 is force-deleted so that
            // branchCreate below does not fail on a name that already exists.
            for (Ref ref:refs) {
                if (ref.getName().equals("refs/heads/PR-1")) {
                    System.out.println("Removing branch before");
                    git1.branchDelete().setBranchNames("refs/heads/PR-1").setForce(true)
                            .call();
                    break;
                }
            }
            // The new PR-1 starts at HEAD, which is the commit made above; a push without
            // setRemote goes to origin.
            Ref ref = git1.branchCreate().setName("PR-1").call();
            Iterable<PushResult> results=git1.push().add(ref)
                    .setCredentialsProvider(new UsernamePasswordCredentialsProvider(USER, PASSWORD)).call();
            if (results!=null) {
                for (PushResult pr : results) {
                    System.out.println(pr.getRemoteUpdate("refs/heads/PR-1").getStatus());
                    System.out.println(pr.getMessages());
                }
            }
        } catch (GitAPIException | IOException | URISyntaxException e) {
            e.printStackTrace();
        }
    }
}
