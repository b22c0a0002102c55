/*
 * The app's bridge, put into each page by BaseWebViewClient once the page has loaded.
 *
 * NativeBridge.callHandler(name, data, callback): calls the app's handler `name` with the string
 * `data`; `callback`, when given, gets the handler's answer.
 * NativeBridge.registerHandler(name, handler): answers the app's calls as handler(data, respond).
 * The page gets the event "NativeBridgeReady" on document once NativeBridge exists.
 *
 * Messages reach the app as a navigation of a hidden frame to jsbridge://message/<JSON list>.
 */
(function () {
    if (window.NativeBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var count = 0;
    var queue = [];
    var frame = document.createElement('iframe');
    frame.style.display = 'none';
    document.documentElement.appendChild(frame);

    // Messages of one turn leave together: frame navigations set in one turn replace each other.
    function send(message) {
        queue.push(message);
        if (queue.length === 1) {
            setTimeout(function () {
                frame.src = 'jsbridge://message/' + encodeURIComponent(JSON.stringify(queue));
                queue = [];
            }, 0);
        }
    }

    window.NativeBridge = {
        callHandler: function (name, data, callback) {
            var message = {handlerName: name, data: data};
            if (callback) {
                message.callbackId = 'page_' + (++count);
                callbacks[message.callbackId] = callback;
            }
            send(message);
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        _handleMessageFromNative: function (message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var handler = handlers[message.handlerName];
            if (handler) {
                handler(message.data, function (value) {
                    if (message.callbackId) {
                        send({responseId: message.callbackId, responseData: value});
                    }
                });
            }
        }
    };
    document.dispatchEvent(new Event('NativeBridgeReady'));
})();
