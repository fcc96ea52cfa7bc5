package com.sollevel.auth;

/**
 * Logs in to and out of a network of one access type.
 */
public interface IAuthenticator
{
}
