package com.syrorio.srv.resources;

/**
 * The directory-listing security resource ("SilverStream/DirectoryListSecurity") that the
 * server requires at start.
 */
public class AgDirectoryListResource extends HTTPResource {
}
