/*
 * Wraps JGit clone, init, pull, commit-and-push and branch creation on a local work tree. Each
 * method opens the repository through localPath/.git or a fresh clone, and closes it before
 * returning. Every network call reads the current userName and password fields and applies
 * timeoutSecond. The push methods stage and commit everything before pushing and return the remote
 * ref status as a string, while pull and clone only log their outcome.
 */
package com.belvefen.git.service;

import cn.hutool.core.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.PullResult;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.URIish;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;

/**
 * Git operations on a local work tree. Timeout and credentials are given to the constructor by
 * GitServerConfiguration, for the git server that kduck.project.git.type names.
 */
public class GitOPService {
    private final Log log = LogFactory.getLog(this.getClass());

    private String userName;
    private String password;
    /**
     * Passed to each JGit setTimeout call, which takes seconds, for clone, pull and push.
     */
    private int timeoutSecond;

    public GitOPService(String userName, String password, int timeoutSecond) {
        this.userName = userName;
        this.password = password;
        this.timeoutSecond = timeoutSecond;
    }

    /**
     * Changes the account for every later clone, pull and push, since each of them reads the field
     * when it runs.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Clones only the master branch of remoteRepoURI into localPath and closes the result, so
     * later methods must reopen it from localPath.
     */
    public void cloneRepos(String remoteRepoURI,String localPath) throws GitAPIException {
        try {
            Git.cloneRepository().setTimeout(timeoutSecond)
                    .setURI(remoteRepoURI)
                    .setCredentialsProvider(new UsernamePasswordCredentialsProvider(userName, password))
                    .setBranch("master")
                    .setDirectory(new File(localPath)).call().close();
            log.info("git clone status: OK");
        }catch (JGitInternalException e){
            throw e;
        }

    }

    /**
     * Creates or reinitializes a repository in localPath and closes it immediately; nothing is
     * committed.
     */
    public void initRepos(String localPath)throws GitAPIException{
        File file = new File(localPath);
        Git.init().setDirectory(file).call().close();
    }

    /**
     * The pull outcome is only logged as OK or ERROR; an unsuccessful merge returns normally, so
     * callers cannot tell it from success.
     */
    public void pullRepos(String localPath) throws IOException, GitAPIException {
        String result = "ERROR";
        try (Git git = Git.open(new File(localPath+"/.git"))) {
            PullResult pullResult = git.pull().setTimeout(timeoutSecond)
                    .setCredentialsProvider(new UsernamePasswordCredentialsProvider(userName, password))
                    .call();
            boolean successful = pullResult.isSuccessful();
            if(successful){
                result = "OK";
            }
            log.info("git pull status: " + result);
        }
    }

    /**
     * Stages and commits every file, registers origin and pushes branch. Returns the status name
     * of that branch's ref from the last push result, or ERROR when the push gives no results.
     */
    public String pushRepos(String localPath,String remoteProjectURI,String branch)throws GitAPIException, IOException, URISyntaxException {
        String result = "ERROR";
        try (Git git = Git.open(new File(localPath+"/.git"))) {
            // Adding "." stages new and changed files, and setAll on the commit also stages
            // removals of tracked files, so the commit matches the work tree.
            git.add().addFilepattern(".").call();
            git.commit().setAll(true).setMessage("后台自动上传备注").call();
            // Registers origin with remoteProjectURI in the repository config before the push
            // names that remote.
            git.remoteAdd().setName("origin").setUri(new URIish(remoteProjectURI)).call();
            Iterable<PushResult> list=git.push().setTimeout(timeoutSecond)
                    .setRemote("origin")
                    .add(branch)
                    .setCredentialsProvider(new UsernamePasswordCredentialsProvider(userName,
                            password)).call();
            if (list != null) {
                for (PushResult pr : list) {
                    // The status comes from the branch's ref update, so a rejected push shows up
                    // as a status name such as REJECTED_NONFASTFORWARD rather than as an
                    // exception.
                    result = pr.getRemoteUpdate("refs/heads/" + branch).getStatus().name();
                    log.info("git push status: " + result);
                }
            }
        }
        return result;
    }

    /**
     * Clones branch of remoteRepoURI into localPath, writes the zip's files over the work tree,
     * commits them all as userName and pushes the branch. Returns the status name of that
     * branch's ref, or ERROR when the push gives no results.
     */
    public String pushZipToBranch(String remoteRepoURI, String localPath, String branch, String userName, InputStream zip) throws GitAPIException {
        String result = "ERROR";
        // The clone serves the whole method and is closed by the try block; this.userName
        // authenticates, while the userName parameter only names the commit author.
        try (Git git = Git.cloneRepository().setTimeout(timeoutSecond).setURI(remoteRepoURI).setBranch(branch)
                .setCredentialsProvider(new UsernamePasswordCredentialsProvider(this.userName, password))
                .setDirectory(new File(localPath)).call()) {
            // Unzipped entries overwrite files at the same path in the checkout; files the zip
            // lacks are left as they are.
            ZipUtil.unzip(zip, new File(localPath), StandardCharsets.UTF_8);
            git.add().addFilepattern(".").call();
            // Author and committer both take the parameter name, with an empty email.
            PersonIdent user = new PersonIdent(userName, "");
            git.commit().setAll(true).setAuthor(user).setCommitter(user).setMessage("后台自动上传备注").call();
            Iterable<PushResult> list = git.push().setTimeout(timeoutSecond).setRemote("origin").add(branch)
                    .setCredentialsProvider(new UsernamePasswordCredentialsProvider(this.userName, password)).call();
            for (PushResult pr : list) {
                result = pr.getRemoteUpdate("refs/heads/" + branch).getStatus().name();
                log.info("git push status: " + result);
            }
        }
        return result;
    }

    public String branchCreate(String localPath)throws GitAPIException, IOException {
        String result = "ERROR";
        try (Git git = Git.open(new File(localPath+"/.git"))) {
            // Any local PR-1 is force-deleted first because branchCreate throws when the name
            // exists; the new branch then points at HEAD.
            List<Ref> refs = git.branchList().call();
            for (Ref ref:refs) {
                if (ref.getName().equals("refs/heads/PR-1")) {
                    log.info("Removing branch before");
                    git.branchDelete().setBranchNames("refs/heads/PR-1").setForce(true).call();
                    break;
                }
            }
            Ref ref = git.branchCreate().setName("PR-1").call();
            // No remote is set, so JGit pushes to origin; the status returned is the one for
            // refs/heads/PR-1.
            Iterable<PushResult> results = git.push().setTimeout(timeoutSecond)
                    .add(ref).setCredentialsProvider(new UsernamePasswordCredentialsProvider(userName,
                            password)).call();
            if (results!=null) {
                for (PushResult pr : results) {
                    result=pr.getRemoteUpdate("refs/heads/PR-1").getStatus().name();
                    log.info("git branch status: " + result);
                }
            }
        }
        return result;
    }



}
