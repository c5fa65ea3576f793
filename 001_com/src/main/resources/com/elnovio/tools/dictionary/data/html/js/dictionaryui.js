// Behaviour of the data dictionary pages: a table of contents of each page's sections, and boxes
// of references and user interface details that open and close on a click.

// Lists the page's sections (the anchors written before each section box) at its TOC anchor.
function generateTOC() {
  var toc = document.getElementById('TOC');
  if (!toc) {
    return;
  }
  var anchors = document.getElementsByTagName('a');
  var list = document.createElement('div');
  for (var i = 0; i < anchors.length; i++) {
    var name = anchors[i].getAttribute('name');
    if (name && anchors[i].nextSibling && anchors[i].nextSibling.className == 'arraysbox') {
      var link = document.createElement('a');
      link.href = '#' + name;
      link.appendChild(document.createTextNode(name));
      list.appendChild(link);
      list.appendChild(document.createElement('br'));
    }
  }
  toc.parentNode.insertBefore(list, toc.nextSibling);
}

function setShown(id, shown) {
  var element = document.getElementById(id);
  if (element) {
    element.style.display = shown ? 'block' : 'none';
  }
  return element;
}

function isShown(id) {
  var element = document.getElementById(id);
  return element && element.style.display != 'none';
}

// Opens a closed reference box, closes an open one, and turns the arrow of its link.
function showAndHideRefBox(boxId, linkId) {
  var shown = !isShown(boxId);
  setShown(boxId, shown);
  var link = document.getElementById(linkId);
  var arrow = link ? link.getElementsByTagName('img')[0] : null;
  if (arrow) {
    arrow.src = arrow.src.replace(shown ? 'blackup' : 'blackdown', shown ? 'blackdown' : 'blackup');
  }
}

function showUIDetails(tableId, linkId) {
  setShown(tableId, true);
}

function hideUIDetails(tableId, linkId) {
  setShown(tableId, false);
}

function showAndHideUIDetails(tableId, linkId) {
  setShown(tableId, !isShown(tableId));
}
