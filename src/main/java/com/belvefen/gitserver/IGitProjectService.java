/*
 * Contract for listing the branch names of a repository addressed by owner and name.
 */
package com.belvefen.gitserver;

import java.util.List;

public interface IGitProjectService {

    public List<String> branchList(String owner, String repo) throws Exception;
}
