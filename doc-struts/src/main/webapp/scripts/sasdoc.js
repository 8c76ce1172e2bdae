/* Functions the help pages and the tags' markup call. */

/* Loads href into the topic frame (of the opener's window when given) and returns false. */
function showTopic(href, openerWindow) {
  var w = openerWindow ? openerWindow : window;
  if (w.top.frames['topic']) {
    w.top.frames['topic'].location.href = href;
  } else {
    w.location.href = href;
  }
  return false;
}

/* Shows or hides the banner's help menu. */
function toggleHelp() {
  var links = document.getElementById('helpLinks');
  if (links) {
    links.style.display = (links.style.display == 'block') ? 'none' : 'block';
  }
}

function getRawObject(obj) {
  return (typeof obj == 'string') ? document.getElementById(obj) : obj;
}

function goToPage(url, page, total) {
  var n = parseInt(page, 10);
  if (isNaN(n) || n < 1 || n > total) {
    return false;
  }
  window.location.href = url + (url.indexOf('?') < 0 ? '?' : '&') + n;
  return false;
}

/* sasdocIndexPageUrl and sasdocSearchPageUrl are set by the index and search pages. */
function validateIndexResultsPageEntry(form, totalPages, currentPage) {
  return goToPage(sasdocIndexPageUrl + '?selectedIndexPage=', form.indexResultEntry.value, totalPages);
}

function validateSearchResultsPageEntry(form, totalPages, currentPage) {
  return goToPage(sasdocSearchPageUrl + '?selectedSearchPage=', form.searchResultEntry.value, totalPages);
}

/* Keeps the first result of the current page in view when the number per page changes. */
function validateSearchResultsPerPageEntry(form, perPage, countOnPage, currentPage, total) {
  var newPerPage = parseInt(form.searchResultsPerPage.value, 10);
  var page = Math.floor(((currentPage - 1) * perPage) / newPerPage) + 1;
  window.location.href = sasdocSearchPageUrl + '?selectedSearchPage=' + page + '&searchResultsPerPage=' + newPerPage;
  return false;
}

function toggleInvalidProductMessageBox(boxId, showTip, hideTip, expandImg, collapseImg) {
  var box = document.getElementById(boxId);
  var button = document.getElementById(boxId + '_btn');
  var show = box.style.display == 'none';
  box.style.display = show ? 'block' : 'none';
  if (button) {
    button.src = show ? collapseImg : expandImg;
    button.title = show ? hideTip : showTip;
    button.alt = button.title;
  }
}

/* Marks the tree node with the given id as the selected one. */
function selectTreeNode(treeName, id) {
  var node = document.getElementById(treeName + '_' + id);
  if (node) {
    node.className = 'treeSelected';
    node.scrollIntoView(false);
  }
}
