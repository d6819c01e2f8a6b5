var offline = 1;
