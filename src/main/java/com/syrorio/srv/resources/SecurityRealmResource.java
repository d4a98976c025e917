package com.syrorio.srv.resources;

/**
 * The directory of the server's security realms ("SilverStream/Security").
 */
public class SecurityRealmResource extends AgDirectoryResource {
}
