var topicLoaded = true;
