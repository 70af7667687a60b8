/*
 * Builds JavaScript source strings for injection into a web page. One script publishes the device,
 * app and activation values as globals and adds an ArmaNative wrapper over a native
 * ArmaNativeBridge object. Another patches fetch and XMLHttpRequest so that requests to the
 * allowed host carry these values as headers. A third blocks selection and copying outside input
 * fields and adds a paste button. Each script is a self-invoking function with a window flag, so
 * injecting it again does not install its listeners twice.
 */
package com.ralsavan.studentapp;

final class WebAppScripts {
    private WebAppScripts() {
    }

    /**
     * Listeners use the capture phase, so they run before the page's own handlers. Inputs,
     * textareas and contentEditable targets are exempt. The paste button is placed 44px above the
     * focused field, clamped to at least 8px, so a field with top 30 is placed at max(8, -14) =
     * 8px. Focusout hides the button after 200ms so a tap on it still registers, and mousedown is
     * cancelled to keep focus in the field. A click trims the native paste result, writes it into
     * the field and fires a bubbling input event so page scripts notice the change.
     */
    static String copyProtection() {
        return "(function(){" +
                "if(window.__armaCopyGuard){return;}" +
                "window.__armaCopyGuard=true;" +
                "var s=document.createElement('style');" +
                "s.textContent='*:not(input):not(textarea){-webkit-user-select:none!important;user-select:none!important;-webkit-touch-callout:none!important;}';" +
                "document.documentElement.appendChild(s);" +
                "function isField(el){if(!el||!el.tagName){return false;}var t=el.tagName.toLowerCase();return t==='input'||t==='textarea'||el.isContentEditable;}" +
                "function block(e){e.preventDefault();}" +
                "document.addEventListener('copy',function(e){if(!isField(e.target)){e.preventDefault();}},true);" +
                "document.addEventListener('cut',function(e){if(!isField(e.target)){e.preventDefault();}},true);" +
                "document.addEventListener('contextmenu',function(e){if(!isField(e.target)){e.preventDefault();}},true);" +
                "document.addEventListener('dragstart',function(e){if(!isField(e.target)){e.preventDefault();}},true);" +
                "document.addEventListener('selectstart',function(e){if(!isField(e.target)){e.preventDefault();}},true);" +
                "if(!window.__armaPasteHelper){window.__armaPasteHelper=true;var btn=document.createElement('button');btn.type='button';btn.textContent='لصق';btn.setAttribute('style','position:fixed;display:none;z-index:2147483647;border:0;border-radius:999px;background:#5b21b6;color:#fff;font-weight:700;padding:8px 14px;');document.documentElement.appendChild(btn);var current=null,timer;function hide(){btn.style.display='none';}document.addEventListener('focusin',function(e){if(!isField(e.target)){return;}clearTimeout(timer);current=e.target;var r=e.target.getBoundingClientRect();btn.style.display='block';btn.style.top=Math.max(8,r.top-44)+'px';btn.style.right=Math.max(8,(window.innerWidth-r.right))+'px';},true);document.addEventListener('focusout',function(){timer=setTimeout(hide,200);},true);btn.addEventListener('mousedown',function(e){e.preventDefault();});btn.addEventListener('click',function(){var t='';if(window.ArmaNative&&window.ArmaNative.pasteActivationCode){t=window.ArmaNative.pasteActivationCode()||'';}if(current&&t){current.value=String(t).trim();current.dispatchEvent(new Event('input',{bubbles:true}));}});}" +
                "})();";
    }

    /**
     * The three globals are reassigned on every run, but ArmaNative is created only once. Its
     * getters read the globals at call time, so they return the latest values. Without
     * ArmaNativeBridge the action methods do nothing and pasteActivationCode returns an empty
     * string. saveActivationCode turns null or undefined into an empty string.
     */
    static String nativeBridge(String deviceId, String appId, String activationCode) {
        return "(function(){" +
                "window.ArmaDeviceId=" + jsonString(deviceId) + ";" +
                "window.ArmaAppId=" + jsonString(appId) + ";" +
                "window.ArmaActivationCode=" + jsonString(activationCode) + ";" +
                "if(!window.ArmaNative){window.ArmaNative={" +
                "getDeviceId:function(){return window.ArmaDeviceId;}," +
                "getAppId:function(){return window.ArmaAppId;}," +
                "getActivationCode:function(){return window.ArmaActivationCode;}," +
                "saveActivationCode:function(code){if(window.ArmaNativeBridge){window.ArmaNativeBridge.saveActivationCode(String(code||''));}}," +
                "resetActivation:function(){if(window.ArmaNativeBridge){window.ArmaNativeBridge.resetActivation();}}," +
                "copyDeviceId:function(){if(window.ArmaNativeBridge){window.ArmaNativeBridge.copyDeviceId();}}," +
                "pasteActivationCode:function(){return window.ArmaNativeBridge?window.ArmaNativeBridge.pasteActivationCode():'';}" +
                "};}" +
                "})();";
    }

    /**
     * Globals are refreshed before the __armaDeviceHeader check, so the patches are installed once
     * but always read current values. allowed resolves the URL against the page and accepts the
     * host or any subdomain, and an unparsable URL returns false. Because || treats an empty
     * string as false, jsonString(null) gives an empty global and the header falls back to the
     * cookie of the same purpose. X-Activation-Code is set only when non-empty. Each
     * setRequestHeader call has its own try block, so a failure does not stop send.
     */
    static String requestHeaders(String deviceId, String appId, String activationCode) {
        return "(function(){" +
                "window.ArmaDeviceId=" + jsonString(deviceId) + ";" +
                "window.ArmaAppId=" + jsonString(appId) + ";" +
                "window.ArmaActivationCode=" + jsonString(activationCode) + ";" +
                "if(window.__armaDeviceHeader){return;}" +
                "window.__armaDeviceHeader=true;" +
                "function allowed(url){try{var u=new URL(url,location.href);return u.hostname==='campus-portal.example'||u.hostname.endsWith('.campus-portal.example');}catch(e){return false;}}" +
                "function cookieValue(name){try{var m=document.cookie.match(new RegExp('(?:^|; )'+name+'=([^;]*)'));return m?decodeURIComponent(m[1]):'';}catch(e){return '';}}" +
                "function currentCode(){return window.ArmaActivationCode||cookieValue('activation_code');}" +
                "function applyHeaders(headers){" +
                "headers.set('X-Device-Id',window.ArmaDeviceId||cookieValue('device_id'));" +
                "headers.set('X-App-Id',window.ArmaAppId||cookieValue('app_id'));" +
                "var code=currentCode();if(code){headers.set('X-Activation-Code',code);}return headers;" +
                "}" +
                "var origFetch=window.fetch;" +
                "if(origFetch){window.fetch=function(input,init){" +
                "var url=typeof input==='string'?input:(input&&input.url)||String(input);init=init||{};" +
                "if(allowed(url||location.href)){init.headers=applyHeaders(new Headers(init.headers||(input&&input.headers)||{}));}" +
                "return origFetch.call(this,input,init);};}" +
                "var open=XMLHttpRequest.prototype.open,send=XMLHttpRequest.prototype.send;" +
                "XMLHttpRequest.prototype.open=function(method,url){this.__armaUrl=url;return open.apply(this,arguments);};" +
                "XMLHttpRequest.prototype.send=function(){" +
                "if(allowed(this.__armaUrl||location.href)){" +
                "try{this.setRequestHeader('X-Device-Id',window.ArmaDeviceId||cookieValue('device_id'));}catch(e){}" +
                "try{this.setRequestHeader('X-App-Id',window.ArmaAppId||cookieValue('app_id'));}catch(e){}" +
                "var code=currentCode();if(code){try{this.setRequestHeader('X-Activation-Code',code);}catch(e){}}" +
                "}" +
                "return send.apply(this,arguments);};" +
                "})();";
    }

    /**
     * Both scripts assign the same three globals from the same arguments, so either one alone
     * still sets them.
     */
    static String all(String deviceId, String appId, String activationCode) {
        return nativeBridge(deviceId, appId, activationCode) +
                requestHeaders(deviceId, appId, activationCode);
    }

    static String remotePage(String deviceId, String appId, String activationCode) {
        return all(deviceId, appId, activationCode) +
                copyProtection();
    }

    /**
     * Backslashes are escaped before quotes. For example, a"b\c becomes a\"b\\c. The reverse order
     * would double the backslash just added before the quote and end the literal early. A null
     * value becomes an empty literal.
     */
    private static String jsonString(String value) {
        String escaped = (value == null ? "" : value)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"");
        return "\"" + escaped + "\"";
    }
}
