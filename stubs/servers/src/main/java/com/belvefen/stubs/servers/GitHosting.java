package com.belvefen.stubs.servers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.RepositoryNotFoundException;
import org.eclipse.jgit.http.server.GitServlet;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.jgit.transport.ReceivePack;

/**
 * Git hosting of the stand-ins over smart HTTP, for local runs and tests; not a real git server:
 * bare JGit repositories under a temp folder, served by JGit's GitServlet for clone and push. A
 * repository "org/repo" lives in org/repo.git and answers to both names. No credentials are
 * asked for, so whatever a client holds is accepted.
 */
final class GitHosting {

    private static final Pattern NAME = Pattern.compile("[A-Za-z0-9_][A-Za-z0-9_.-]*(/[A-Za-z0-9_][A-Za-z0-9_.-]*)*");

    private final File root;

    GitHosting() throws IOException {
        root = Files.createTempDirectory("standin-git").toFile();
    }

    /** A GitServlet over these repositories; receive-pack is open to every caller. */
    GitServlet servlet() {
        GitServlet servlet = new GitServlet();
        servlet.setRepositoryResolver((req, name) -> open(name));
        servlet.setReceivePackFactory((req, db) -> new ReceivePack(db));
        return servlet;
    }

    static boolean validName(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    private File dir(String name) {
        if (!validName(name)) {
            throw new IllegalArgumentException("invalid repository name: " + name);
        }
        return new File(root, (name.endsWith(".git") ? name.substring(0, name.length() - 4) : name) + ".git");
    }

    boolean exists(String name) {
        return validName(name) && dir(name).isDirectory();
    }

    Repository open(String name) throws RepositoryNotFoundException {
        if (!exists(name)) {
            throw new RepositoryNotFoundException(name);
        }
        try {
            return new FileRepositoryBuilder().setGitDir(dir(name)).setMustExist(true).build();
        } catch (IOException e) {
            throw new RepositoryNotFoundException(name, e);
        }
    }

    /** Makes an empty bare repository whose HEAD names master. */
    void create(String name) throws GitAPIException {
        Git.init().setBare(true).setInitialBranch("master").setDirectory(dir(name)).call().close();
    }

    /** Makes the repository with one commit on master holding the files of folder, less the lines holding drop (if given). */
    void seed(String name, Path folder, String drop) throws GitAPIException, IOException {
        File work = Files.createTempDirectory("standin-seed").toFile();
        try (Git git = Git.init().setInitialBranch("master").setDirectory(work).call()) {
            FileUtils.copyDirectory(folder.toFile(), work);
            if (drop != null) {
                for (File file : FileUtils.listFiles(folder.toFile(), null, true)) {
                    Path copy = work.toPath().resolve(folder.relativize(file.toPath()));
                    Files.write(copy, Files.readAllLines(copy).stream().filter(line -> !line.contains(drop)).collect(Collectors.toList()));
                }
            }
            git.add().addFilepattern(".").call();
            PersonIdent ident = new PersonIdent("stand-ins", "stand-ins@127.0.0.1");
            git.commit().setMessage("template").setAuthor(ident).setCommitter(ident).call();
            Git.cloneRepository().setBare(true).setURI(work.getAbsolutePath()).setDirectory(dir(name)).call().close();
        } finally {
            FileUtils.deleteDirectory(work);
        }
    }

    /** Branch name to the id of its head commit, read from the repository. */
    Map<String, String> branches(String name) throws IOException {
        Map<String, String> branches = new LinkedHashMap<>();
        try (Repository repository = open(name)) {
            for (Ref ref : repository.getRefDatabase().getRefsByPrefix(Constants.R_HEADS)) {
                branches.put(Repository.shortenRefName(ref.getName()), ref.getObjectId().name());
            }
        }
        return branches;
    }

    void delete() throws IOException {
        FileUtils.deleteDirectory(root);
    }
}
