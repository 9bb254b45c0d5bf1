/*
 * Three server phases; declaration order gives DEV, BETA and PROD the ordinals 0, 1 and 2.
 */
package com.briritro.carbon.model;

public enum Environment2
{
    DEV, BETA, PROD
}
