function openHelpOnHelpWindow(href) {
  window.open(href, 'helpOnHelpWindow', 'width=700,height=500,resizable=yes,scrollbars=yes');
  return false;
}
