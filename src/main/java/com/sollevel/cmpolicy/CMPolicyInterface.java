package com.sollevel.cmpolicy;

/**
 * The connection-manager policies as one service.
 */
public interface CMPolicyInterface
{
}
