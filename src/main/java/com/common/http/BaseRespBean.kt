package com.common.http

/**
 * The result of a call whose answer carries no data.
 */
class BaseRespBean
