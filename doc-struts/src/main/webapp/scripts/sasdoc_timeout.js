if (top.sasdoc_onTimeout) top.sasdoc_onTimeout();
