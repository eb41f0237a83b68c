/*
 * Empty marker interface implemented by PluginFacebook; it declares no methods.
 */
package org.cocos2dx.lua;

interface InterfacePlugin {
}
