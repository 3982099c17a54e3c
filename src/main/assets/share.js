// The page side of the room's share area (WhiteboardWebView). The app calls setShare, onMessage,
// setDrawTool, sendHistDraw and sendNewPeerFile; the page answers through window.Share
// (JavaScriptMethods: onload, send, sendHist, touch, touchTool, endShare).
var share = {}, items = [];

function setShare(json) {
	share = JSON.parse(json);
	document.getElementById('who').textContent = share.isMeShare ? '我的共享' : '他人共享';
}

function onMessage(msg) {
	var m = JSON.parse(msg);
	if (m.type == 'history') items = m.items;
	else if (m.type == 'clear') items = [];
	else items.push(m);
	render();
}

function setDrawTool(show) {
	document.getElementById('tool').style.display = show ? '' : 'none';
}

// a peer joined: it gets what was shared so far
function sendHistDraw() {
	Share.sendHist(JSON.stringify({ type: 'history', items: items }));
}

function sendNewPeerFile() {
}

function publish(m) {
	if (m.type == 'clear') items = []; else items.push(m);
	render();
	Share.send(JSON.stringify(m));
}

// a picked file (local or picture document) is shown to everyone
function pickFile(input) {
	var reader = new FileReader();
	reader.onload = function () { publish({ type: 'doc', name: input.files[0].name, url: reader.result }); };
	reader.readAsDataURL(input.files[0]);
}

function render() {
	var canvas = document.getElementById('board'), doc = document.getElementById('doc');
	if (canvas) {
		var g = canvas.getContext('2d');
		g.clearRect(0, 0, canvas.width, canvas.height);
	}
	items.forEach(function (m) {
		if (m.type == 'doc' && doc) { doc.src = m.url; document.getElementById('name').textContent = m.name; }
		if (m.type == 'line' && canvas) {
			g.beginPath();
			m.points.forEach(function (p, i) { i ? g.lineTo(p[0], p[1]) : g.moveTo(p[0], p[1]); });
			g.stroke();
		}
	});
}

window.onload = function () { Share.onload(); };
