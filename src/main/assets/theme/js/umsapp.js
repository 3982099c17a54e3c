/* The pages' side of the app's JS bridge: ums.call hands a protocol string to the app
   (window.umsapp, MyBaseActivity.JsBridge); the app answers through onUmsappData(event, data). */
var ums = {
  handlers: {},
  call: function (protocol, data) {
    window.umsapp.request(protocol, data === undefined ? null : JSON.stringify(data));
  },
  on: function (target, handler) { this.handlers[target] = handler; },
  form: function (id) {
    var params = [], inputs = document.getElementById(id).querySelectorAll('input,select,textarea');
    for (var i = 0; i < inputs.length; i++) {
      params.push(inputs[i].name + '=' + encodeURIComponent(inputs[i].value));
    }
    return params.join('&');
  }
};
function onUmsappData(event, data) {
  var target = event.replace(/^umsapp:\/\/[a-z]+\//, '').split('?')[0];
  var handler = ums.handlers[target] || ums.handlers['*'];
  if (handler) handler(data, event);
}
