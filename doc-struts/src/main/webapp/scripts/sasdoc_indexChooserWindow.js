/* Opens the window that lets the user choose one of an index term's topics. */
function openChooserAddParams(href, windowName, term, topicList) {
  var url = href + '?_term=' + encodeURIComponent(term) + '&_topicList=' + encodeURIComponent(topicList);
  window.open(url, windowName, 'width=450,height=300,resizable=yes,scrollbars=yes');
  return false;
}
