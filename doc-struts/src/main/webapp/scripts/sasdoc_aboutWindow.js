function openAboutWindow(href) {
  window.open(href, 'aboutWindow', 'width=450,height=350,resizable=yes,scrollbars=yes');
  return false;
}
