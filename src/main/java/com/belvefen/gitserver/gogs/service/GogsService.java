/*
 * Marker interface for the Gogs backend; it adds nothing to IGitService.
 */
package com.belvefen.gitserver.gogs.service;

import com.belvefen.gitserver.IGitService;

public interface GogsService extends IGitService {}
