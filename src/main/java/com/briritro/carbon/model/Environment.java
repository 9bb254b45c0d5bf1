package com.briritro.carbon.model;

public enum Environment
{
    DEV, BETA, PROD
}
