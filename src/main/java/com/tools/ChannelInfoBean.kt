/*
 * Empty class with no fields or methods; it holds no data.
 */
package com.tools

class ChannelInfoBean
